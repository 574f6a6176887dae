/*
 * Walks every playlist item in the background and fixes its cache entry. It clears cached flags
 * the screen no longer backs, starts queued downloads, and makes play states match the service. On
 * the UI thread, a true result makes the list adapter redraw. With a playback service, all three
 * steps run; without one, only the cached-flag check runs.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with storage and playback; returns whether anything changed.
final class RadioCacheRefreshTask2 extends AsyncTask {

    /**
     * No constructor assigns this, and both callbacks read it, so it must be set before the task
     * is executed.
     */
    Radio102501 radio;

    @Override
    protected final Object doInBackground(Object[] args) {
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage state is read once per run, not once per item.
            boolean mounted = FileUtils.isExternalStorageAvailable();
            boolean writable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // The service's current item counts only when the service plays this same
                // playlist. Otherwise AudioItem.empty() is what each item is compared against.
                boolean playlistActive = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = playlistActive ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = radio.playlist.size();
                // Cancellation is checked before each item, so a cancel stops the walk between
                // items.
                for (int index = 0; index < size && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // A cached flag is kept only if storage is mounted and the screen
                                // still reports the URL cached. For example, with storage
                                // unmounted every cached flag is cleared and changed becomes true.
                                boolean protectedItem = mounted && radio.isCached(url);
                                if (!protectedItem) {
                                    radio.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                            CacheState status = cacheItem.getState();
                            // Queued items start downloading only when storage is writable and the
                            // item is downloadable and not local. This does not set changed.
                            if (writable && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLocal()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                if (!playlistActive || !isCurrent) {
                                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item takes STREAMING, PLAYING or PAUSED from the service,
                        // and sets changed each time, so a playing item redraws the list on every
                        // run. If it is neither playing nor paused, its state is left as it is.
                        if (playlistActive && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                } else {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only cached flags are checked, and play states are
                // never touched.
                int size = radio.playlist.size();
                for (int index = 0; index < size && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                boolean protectedItem = mounted && radio.isCached(url);
                                if (!protectedItem) {
                                    radio.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task leaves the adapter alone even if it altered entries before stopping.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
