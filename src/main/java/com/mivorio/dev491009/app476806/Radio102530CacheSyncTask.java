/*
 * Works off the main thread to bring each playlist entry's cache record in line with the files on
 * external storage and with what the audio service is playing. doInBackground returns a Boolean
 * that onPostExecute reads, and the list adapter is redrawn only when something changed. The radio
 * field is never assigned in this class, so it must be set before the task runs. Without an audio
 * service, only stale cached flags are cleared.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio102530CacheSyncTask extends AsyncTask {
    Radio102530 radio;

    // Brings the cache entries of the playlist in line with the current playback state.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both storage checks are read once, before the loop, and reused for every item.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // Playback state is applied only when the service holds this same playlist;
                // otherwise currentItem is the empty item instead of the service's current one.
                boolean ownsPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = ownsPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // The loop stops early once the task is cancelled, so changed then covers only the
                // items already visited.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // A pinned entry is uncached unless storage is available and its
                            // cached file exists.
                            if (cacheItem.isCached() && !(storageAvailable && radio.isCached(url))) {
                                radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry starts a download only when storage is writable and
                            // the item is downloadable and not local.
                            if (storageWritable && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLocal()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!ownsPlaylist || !isCurrent)) {
                                // An entry still marked playing or streaming that is no longer the
                                // service's current item in this playlist is set to stopped.
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the entry had a cache record. It comes after
                        // the stop step, so the current item ends as streaming, playing or paused.
                        // If the service is neither playing nor paused, the entry's state is left
                        // unchanged.
                        if (ownsPlaylist && isCurrent) {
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
                // Without an audio service no playback state is known, so each entry is checked
                // only for a cached flag whose file is missing.
                int count = radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.contains(url)
                                && radio.audioCacheService.getItem(url).isCached()
                                && !(storageAvailable && radio.isCached(url))) {
                            radio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // The result is boxed so that onPostExecute can cast the Object back to Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task or an unchanged result leaves the list as it is.
        if (!isCancelled() && bool) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
