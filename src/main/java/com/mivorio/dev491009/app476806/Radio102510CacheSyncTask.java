/*
 * Reconciles the cache service's per-track records with the activity's playlist on a background
 * thread and reports whether any record changed. For each playlist item the cache service knows,
 * the cached flag is cleared when external storage is unavailable or the track is no longer
 * cached. When a playback service exists, stale playing or streaming states are reset to stopped,
 * queued items are sent to download, and the current item is given its live state. onPostExecute
 * refreshes the list adapter only when the result is true and the task was not cancelled. The
 * radio field must be set before execute, since doInBackground dereferences it.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio102510CacheSyncTask extends AsyncTask {
    Radio102510 radio;

    Radio102510CacheSyncTask() {
        super();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean onCurrentPlaylist;
        AudioItem currentItem;
        int count;
        boolean dirty = false;
        // With no playlist or no cache service there is nothing to sync, so false is returned and
        // the adapter is not refreshed.
        if ((this.radio.playlist == null) || (this.radio.audioCacheService == null)) {
            if (this.radio.playlist != null) {
            }

            return new Boolean(false);
        }
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageWritable = FileUtils.isExternalStorageWritable();
        if (this.radio.audioService != null) {
            Playlist currentPlaylist = this.radio.audioService.getPlaylist();
            // currentItem only counts when the service plays this activity's playlist. Otherwise
            // an empty placeholder stands in and onCurrentPlaylist stays false, which alone keeps
            // the current-item branch below from running.
            if (this.radio.playlist.matches(currentPlaylist)) {
                currentItem = this.radio.audioService.getCurrentItem();
                onCurrentPlaylist = true;
            }
            else {
                currentItem = AudioItem.empty();
                onCurrentPlaylist = false;
            }

            count = this.radio.playlist.size();
            if (count != 0) {
                // isCancelled is checked before each item, so a cancel stops the sync between
                // items; dirty still counts the changes made before the stop.
                for (int i = 0; (i < count) && (!this.isCancelled()); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                        if (this.radio.audioCacheService.contains(key)) {
                            CacheItem cached = this.radio.audioCacheService.getItem(key);
                            if (cached.isCached()) {
                                // A cached flag holds only if storage is available and
                                // isTrackCached confirms the key; otherwise the flag is cleared
                                // and the change is counted.
                                if ((!storageAvailable) || (!this.radio.isTrackCached(key))) {
                                    this.radio.audioCacheService.setCached(key, false);
                                    dirty = true;
                                }
                            }

                            CacheState cacheState = cached.getState();
                            // A download starts only when storage is writable and the record is
                            // QUEUED. In every other case the record is checked for a stale
                            // playing state instead.
                            if ((!storageWritable) || (cacheState != CacheState.QUEUED)) {
                                // PLAYING or STREAMING is stale unless this item is the service's
                                // current item on this playlist. For example, after the service
                                // moves to another playlist, a record left as PLAYING here becomes
                                // STOPPED.
                                if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!onCurrentPlaylist) || (!isCurrentItem))) {
                                    this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                            else if ((!item.isDownloadable()) || (item.getType().isLocal())) {
                            }
                            else {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        }

                        // The current item's state is then set from the live service: STREAMING or
                        // PLAYING while playing, PAUSED while paused, and unchanged otherwise.
                        // This runs even when the key has no cache record.
                        if (onCurrentPlaylist && isCurrentItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                }
                                else {
                                    this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                }

                                dirty = true;
                            }
                            else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            }

            return new Boolean(dirty);
        }

        // Without a playback service only the cached flags are verified; play states and downloads
        // are not touched.
        count = this.radio.playlist.size();
        if (count == 0) {
            return new Boolean(dirty);
        }

        for (int i = 0; (i < count) && (!this.isCancelled()); ++i) {
            AudioItem item = this.radio.playlist.getItem(i);
            if (item != null) {
                String key = item.getUri();
                if (this.radio.audioCacheService.contains(key)) {
                    CacheItem cached = this.radio.audioCacheService.getItem(key);
                    if (cached.isCached()) {
                        if ((!storageAvailable) || (!this.radio.isTrackCached(key))) {
                            this.radio.audioCacheService.setCached(key, false);
                            dirty = true;
                        }
                    }
                }
            }
        }

        return new Boolean(dirty);
    }

    @Override
    protected final void onCancelled() {
        return;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Both return paths in doInBackground supply a non-null Boolean. notifyDataSetChanged
        // makes the list redraw its rows with the updated records.
        if ((!this.isCancelled()) && (changed.booleanValue())) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        return;
    }
}
