/*
 * Runs off the UI thread to bring each of Radio102568's playlist items in the cache service in
 * line with storage and with the playback service. doInBackground returns a Boolean change flag.
 * onPostExecute uses that flag to tell the list adapter to redraw. The radio field has no
 * constructor and must be assigned before the task runs.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the cached and playing state of the playlist items on a background thread.
 */
final class PlaylistCacheSyncTask extends AsyncTask {
    /**
     * Assigned from outside before the task runs; it is dereferenced without a null check in
     * doInBackground.
     */
    Radio102568 radio;

    protected final Object doInBackground(Object[] params) {
        boolean dataChanged = false;
        // Without a playlist or a cache service, the run makes no changes and returns false.
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            // Storage availability is read once at the start, not for each item.
            boolean hasMedia = FileUtils.isExternalStorageAvailable();
            boolean writeMedia = FileUtils.isExternalStorageWritable();

            // The first branch also syncs play states with the playback service; the second only
            // checks cached flags.
            if (this.radio.audioService != null) {
                // playItem is only acted on together with playSame, so the fallback current item
                // matters only for the comparison itself.
                boolean playSame = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem current = playSame ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

                int size = this.radio.playlist.size();
                for (int i = 0; i < size; i++) {
                    // The loop stops at the next item after a cancel, and earlier changes are
                    // kept.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean playItem = AudioItem.isSame(item, current);
                        if (this.radio.cacheService.contains(key)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // Unavailable storage counts as unreferenced, so every cached
                                // entry loses its flag until the storage returns.
                                boolean referenced = hasMedia && this.radio.isCached(key);
                                if (!referenced) {
                                    this.radio.cacheService.setCached(key, false);
                                    dataChanged = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Downloads start only for QUEUED entries, on writable storage, for
                            // downloadable items that are not of a local type.
                            if (writeMedia && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLocal()) {
                                    this.radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playSame || !playItem)) {
                                this.radio.cacheService.setStatus(key, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                        // The current item's state follows the service: STREAMING or PLAYING while
                        // playing, PAUSED when paused, and unchanged otherwise.
                        if (playSame && playItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    // The flag is raised whether or not the status actually
                                    // changed, so active playback redraws the list on every run.
                                    this.radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    this.radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(key, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Only cached flags are checked in this pass, because play states cannot be known
                // without the playback service.
                int size = this.radio.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.radio.cacheService.contains(key) && this.radio.cacheService.getItem(key).isCached()) {
                            boolean referenced = hasMedia && this.radio.isCached(key);
                            if (!referenced) {
                                this.radio.cacheService.setCached(key, false);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(dataChanged);
    }

    protected final void onCancelled() {
    }

	@SuppressWarnings("deprecation")
	protected final void onPostExecute(Object result) {
        Boolean cacheDataChanged = (Boolean) result;
        if (!isCancelled() && ((boolean) cacheDataChanged)) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
