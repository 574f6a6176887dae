/*
 * Reconciles the cache entry of each playlist item with external storage and the audio service in
 * the background, then asks the list adapter to redraw on the UI thread. doInBackground returns a
 * Boolean that becomes true once a cached flag or status is changed, and onPostExecute reads it
 * unless the task was cancelled. Without a playlist or cache service nothing is touched and false
 * is returned. Without an audio service only stale cached flags are cleared; with one, playback
 * statuses are also synced and queued downloads started.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Activity whose playlist, services and adapter both doInBackground and onPostExecute read; it
     * must be set before the task runs.
     */
    Radio102543 radio;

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
                // When the service plays another playlist, currentItem is the empty item and
                // samePlaylist is false, so every PLAYING or STREAMING entry is reset to STOPPED
                // below.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // isCancelled is checked before each item, so a cancelled task stops early;
                // entries already changed stay changed.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // Clears the cached flag unless storage is available and isCached
                            // is true for this url.
                            if (cacheItem.isCached() && !(storageAvailable && radio.isCached(url))) {
                                radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A download starts only for queued, downloadable items that are not
                            // live streams, and only on writable storage.
                            if (storageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is set whether or not it already had a cache
                        // entry; a service that is neither playing nor paused leaves it as it was.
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
                // With no audio service bound, playback statuses and downloads are left alone.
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
     * Runs on the UI thread; a started download alone never sets changed, so it does not trigger a
     * redraw.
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
