/*
 * Reconciles each playlist item's cache entry for Radio102542 with external storage and the audio
 * service in the background, then redraws the list on the UI thread when something changed.
 * doInBackground yields true once setCached or setStatus was called, and onPostExecute skips the
 * redraw after cancellation. A missing playlist or cache service gives false with no work. Without
 * an audio service only stale cached flags are cleared; with one, playback statuses are synced and
 * queued downloads started.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    /**
     * Activity read from both the worker and the UI thread; it has to be assigned before the task
     * is executed.
     */
    Radio102542 radio;

    // Brings the cache entries of the playlist in line with storage and the current playback state.
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            changed = false;
        } else {
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            changed = false;
            if (radio.audioService != null) {
                // If the service is on a different playlist, currentItem becomes the empty item,
                // and the !samePlaylist test alone resets any PLAYING or STREAMING entry to
                // STOPPED.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // Cancellation is polled once per item, so the loop ends early; changes made
                // before that are kept.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // The cached flag survives only if storage is available and
                            // isCached reports this url.
                            if (cacheItem.isCached() && !(storageAvailable && radio.isCached(url))) {
                                radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry is downloaded only when storage is writable and it is
                            // not a live stream.
                            if (storageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even for items with no cache entry; when the service is
                        // neither playing nor paused, the current item's status is not touched.
                        if (samePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service means only the cached flag is reconciled; statuses and
                // downloads stay as they are.
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.contains(url) && radio.audioCacheService.getItem(url).isCached()
                                && !(storageAvailable && radio.isCached(url))) {
                            radio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * Called on the UI thread; downloads started above do not set changed, so they cause no redraw
     * by themselves.
     */
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
