/*
 * Runs off the UI thread to bring each playlist item's cache entry in line with storage and, when
 * bound, the playback service, returning whether anything changed. On the UI thread it then
 * refreshes the list adapter if so.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache and playback states of the playlist items in line with the services.
final class CacheSyncTask extends AsyncTask {
    /**
     * The screen whose playlist, services and adapter are read and written; it has to be set
     * before the task starts, since doInBackground reads it first thing.
     */
    Radio102536 radio;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        // With no playlist or cache service there is nothing to compare, so false comes back and
        // the adapter is left alone.
        if (this.radio.playlist == null || this.radio.audioCacheService == null)
            return new Boolean(false);
        // Storage state is read once, so every item in the pass is judged against the same answer.
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageWritable = FileUtils.isExternalStorageWritable();
        boolean changed = false;
        if (this.radio.audioService != null) {
            boolean isSameList = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
            // When the service holds a different list, the empty item matches nothing, so no entry
            // counts as the current track.
            AudioItem currentTrack = isSameList ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int listSize = this.radio.playlist.size();
            for (int i = 0; i < listSize; i++) {
                // Cancellation is checked per item; changes already made to the cache service
                // stay, and onPostExecute skips the refresh.
                if (isCancelled())
                    return new Boolean(changed);
                AudioItem item = this.radio.playlist.getItem(i);
                if (item == null)
                    continue;
                String cacheKey = item.getUri();
                boolean isCurrentTrack = AudioItem.isSame(item, currentTrack);
                if (this.radio.audioCacheService.contains(cacheKey)) {
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(cacheKey);
                    if (cacheItem.isCached()) {
                        // A cached mark survives only if storage is available and the screen still
                        // reports the key as cached; otherwise it is cleared.
                        boolean isInUse = storageAvailable && this.radio.isCached(cacheKey);
                        if (!isInUse) {
                            this.radio.audioCacheService.setCached(cacheKey, false);
                            changed = true;
                        }
                    }
                    CacheState state = cacheItem.getState();
                    // Queued items start downloading only on writable storage, and only if
                    // downloadable and not a live stream.
                    if (storageWritable && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getType().isLiveStream())
                            this.radio.audioCacheService.download(item.getUri(), false, false);
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // For example, an entry left PLAYING after the user moved to another
                        // track, or to another list, is set to STOPPED here.
                        if (!isSameList || !isCurrentTrack) {
                            this.radio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // The current track's status is then taken from the live service: STREAMING or
                // PLAYING while playing, PAUSED while paused, unchanged in any other state; this
                // runs whether or not the item had a cache entry.
                if (isSameList && isCurrentTrack) {
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                            changed = true;
                        } else {
                            this.radio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without a playback service only cached marks are checked; queued downloads and
            // playback states are not touched in this pass.
            int listSize = this.radio.playlist.size();
            for (int i = 0; i < listSize; i++) {
                if (isCancelled())
                    return new Boolean(changed);
                AudioItem item = this.radio.playlist.getItem(i);
                if (item == null)
                    continue;
                String cacheKey = item.getUri();
                if (this.radio.audioCacheService.contains(cacheKey)) {
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(cacheKey);
                    if (cacheItem.isCached()) {
                        boolean isInUse = storageAvailable && this.radio.isCached(cacheKey);
                        if (!isInUse) {
                            this.radio.audioCacheService.setCached(cacheKey, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }
    
    /**
     * Nothing is undone on cancel, so partial changes remain in the cache service without a list
     * refresh.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground returns a Boolean on every path, so this cast holds.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
