/*
 * Runs off the UI thread to bring Radio102567's audioCacheService entries in line with storage and
 * with the playback service. doInBackground walks the playlist item by item and returns a Boolean
 * saying whether any entry changed. onPostExecute then tells the list adapter on the UI thread.
 * The radio field is not set by any constructor, so it must be assigned before the task runs.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the cached and playing state of the playlist items on a background thread.
 */
final class CacheRefreshTask5 extends AsyncTask {
    /**
     * Read from both the worker thread and the UI thread; the task only reads its fields and calls
     * into its services.
     */
    Radio102567 radio;

    protected final Object doInBackground(Object[] params) {
        boolean dataChanged = false;
        // With no playlist or no cache service, nothing is touched and the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Storage state is sampled once per run, so a card removed during the loop is only
            // seen on the next run.
            boolean hasMedia = FileUtils.isExternalStorageAvailable();
            boolean writeMedia = FileUtils.isExternalStorageWritable();

            // With a playback service, play states are updated as well as cached flags; without
            // one, only stale cached flags are cleared.
            if (this.radio.audioService != null) {
                // current is only compared when playSame is true, because every later use of
                // playItem also checks playSame.
                boolean playSame = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem current = playSame ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

                int size = this.radio.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Cancellation is checked once per item, so changes already made to earlier
                    // items remain after a cancel.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean playItem = AudioItem.isSame(item, current);
                        if (this.radio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // When external storage is unavailable, every cached entry loses
                                // its cached flag, even if its cached file exists.
                                boolean referenced = hasMedia && this.radio.isCached(key);
                                if (!referenced) {
                                    this.radio.audioCacheService.setCached(key, false);
                                    dataChanged = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is downloaded only when storage is writable and the
                            // item is downloadable and not of a local type.
                            if (writeMedia && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLocal()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playSame || !playItem)) {
                                this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                        // The service's current item becomes STREAMING or PLAYING while playing,
                        // or PAUSED when paused; if the service is in neither state, its status is
                        // left unchanged.
                        if (playSame && playItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    // dataChanged is set even if the status was already STREAMING,
                                    // so while something plays or is paused, every run refreshes
                                    // the adapter.
                                    this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // This pass only clears cached flags whose files can no longer be confirmed.
                int size = this.radio.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.radio.audioCacheService.contains(key) && this.radio.audioCacheService.getItem(key).isCached()) {
                            boolean referenced = hasMedia && this.radio.isCached(key);
                            if (!referenced) {
                                this.radio.audioCacheService.setCached(key, false);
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

    /**
     * Runs on the UI thread, and only when the task was not cancelled, because a cancelled
     * AsyncTask gets onCancelled instead.
     */
    protected final void onPostExecute(Object result) {
        Boolean cacheDataChanged = (Boolean) result;
        if (!isCancelled() && ((boolean) cacheDataChanged)) {
            // The adapter must be a BaseAdapter, and a missing adapter is skipped.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
