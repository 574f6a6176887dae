/*
 * Walks each item of a Radio102523 screen's playlist in the background and clears cached flags
 * that storage no longer backs. While an audio service is attached, it also queues downloads and
 * sets each entry's status to match playback of the current track. doInBackground returns whether
 * any entry changed, and onPostExecute then asks the list adapter to redraw. Nothing happens when
 * the playlist or audioCacheService is null.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with storage and the playing track.
final class CacheSyncTask14 extends AsyncTask {
    /**
     * The constructor does not set this field, so it must be assigned before the task runs,
     * because doInBackground dereferences it first.
     */
    Radio102523 radio;

    CacheSyncTask14() {}

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if (radio.playlist == null || radio.audioCacheService == null) {
            return new Boolean(changed);
        }

        // Storage state is read once per run, so every item in this pass is judged against the
        // same snapshot.
        boolean externalAvailable = FileUtils.isExternalStorageAvailable();
        boolean externalWritable = FileUtils.isExternalStorageWritable();

        if (radio.audioService != null) {
            // When the service is not on this playlist, inPlaylist is false and currentItem is
            // AudioItem.empty(), so the playback-status block below is skipped for every item.
            boolean inPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem;
            if (inPlaylist) {
                currentItem = radio.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            int playlistSize = radio.playlist.size();
            int idx = 0;
            // isCancelled is checked before each item, so a cancelled task stops between items and
            // keeps the changes it already wrote.
            while (idx < playlistSize && !isCancelled()) {
                AudioItem item = radio.playlist.getItem(idx);
                if (item != null) {
                    String itemId = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                    if (radio.audioCacheService.contains(itemId)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                        // The cached flag is cleared unless external storage is available and
                        // isCached holds for this id.
                        if (cacheItem.isCached() && (externalAvailable && radio.isCached(itemId)) ^ true) {
                            radio.audioCacheService.setCached(itemId, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A QUEUED entry starts a download only while storage is writable and the
                        // item is downloadable and not of a local type; starting a download does
                        // not set changed.
                        if (externalWritable && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLocal()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A PLAYING or STREAMING entry is reset to STOPPED unless it is the
                            // service's current track on this playlist.
                            boolean currentMatch = inPlaylist && isCurrentItem;
                            if (!currentMatch) {
                                radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This runs whether or not contains(itemId) was true. For the current item:
                    // playing and streaming sets STREAMING, playing otherwise sets PLAYING, paused
                    // sets PAUSED, and any other state leaves the status as it was.
                    if (inPlaylist && isCurrentItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                idx++;
            }
        } else {
            // Without an audio service only cached flags are checked, and statuses and downloads
            // are left alone.
            int playlistSize = radio.playlist.size();
            int idx = 0;
            while (idx < playlistSize && !isCancelled()) {
                AudioItem item = radio.playlist.getItem(idx);
                if (item != null) {
                    String itemId = item.getUri();
                    boolean isCached = radio.audioCacheService.contains(itemId);
                    if (!isCached) {
                        // idx is advanced here because continue skips the increment at the end of
                        // the loop body.
                        idx++;
                        continue;
                    }
                    CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                    boolean cached = cacheItem.isCached();
                    if (cached && (externalAvailable && radio.isCached(itemId)) ^ true) {
                        radio.audioCacheService.setCached(itemId, false);
                        changed = true;
                    }
                }
                idx++;
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task or a pass with no change leaves the adapter untouched.
        Boolean changeFlag = (Boolean) result;
        if (!isCancelled() && changeFlag) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancellation needs no cleanup, and changes already written to the cache service stay.
     */
    @Override
    protected final void onCancelled() {
    }
}
