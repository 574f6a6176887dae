/*
 * Walks the playlist in the background and brings each entry's record in the cache service in line
 * with storage and with the audio service's live playback state. It returns true when any record
 * was changed. On the UI thread, onPostExecute then tells the list adapter to redraw. The radio
 * field is not set by any constructor, so it must be assigned before execute, because
 * doInBackground reads it at once. With no audio service bound, only the cached flags are checked,
 * and no status is changed and no download is started.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with storage and playback state.
final class RadioCacheRefreshTask extends AsyncTask {

    /**
     * Owning screen, read from the worker thread for the playlist and services and from the UI
     * thread for the adapter.
     */
    Radio102565 radio;

    @Override
    protected Object doInBackground(Object[] params) {
        // Set to true once any cache record is changed; onPostExecute redraws only when it is
        // true.
        boolean result = false;
        // With no playlist or no cache service there is nothing to reconcile, so the task returns
        // false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Read once before the loop, so every entry is judged against the same storage state.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWriteable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // Status is pinned to the current item only when the service is playing this
                // screen's playlist; otherwise AudioItem.empty() is compared against instead.
                boolean thisPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentAudio = thisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistLength = radio.playlist.size();
                for (int i = 0; i < playlistLength; i++) {
                    // Checked once per entry so that a cancelled refresh stops partway; changes
                    // already made stay in the cache service.
                    if (isCancelled()) break;
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioItem, currentAudio);
                        // Entries unknown to the cache service skip reconciliation but can still
                        // get a live status below if they are the current item.
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // A cached flag is dropped when storage is unavailable or the item
                                // has no cached file.
                                if (!storageAvailable || !radio.isTrackCached(key)) {
                                    radio.audioCacheService.setCached(key, false);
                                    result = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry starts a download only when storage is writable, the
                            // item is downloadable and its type is not local; starting it does not
                            // set result.
                            if (storageWriteable && cacheState == CacheState.QUEUED) {
                                if (audioItem.isDownloadable()) {
                                    if (!audioItem.getType().isLocal()) {
                                        radio.audioCacheService.download(audioItem.getUri(), false, false);
                                    }
                                }
                            } else {
                                // Stale PLAYING or STREAMING marks are reset to STOPPED on every
                                // entry that is not the service's current item on this playlist.
                                if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                    if (!thisPlaylist || !isCurrent) {
                                        radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                        }
                        // The current item takes its status from the service: playing and
                        // streaming gives STREAMING, playing alone gives PLAYING, paused gives
                        // PAUSED, and any other state leaves it untouched.
                        if (thisPlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    result = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    result = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only stale cached flags are cleared, the same as in the branch
                // above.
                int playlistLength = radio.playlist.size();
                for (int i = 0; i < playlistLength; i++) {
                    if (isCancelled()) break;
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                if (!storageAvailable || !radio.isTrackCached(key)) {
                                    radio.audioCacheService.setCached(key, false);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask works with Object; onPostExecute unboxes it.
        return new Boolean(result);
    }

    /**
     * Nothing to undo on cancel, since each change was written to the cache service as it was
     * made.
     */
    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(Object result) {
        boolean resultValue = ((Boolean)result).booleanValue();
        // Redraws only for a refresh that finished uncancelled and changed at least one record.
        if (!isCancelled() && resultValue) {
            // The cast expects the adapter to extend BaseAdapter; a missing adapter is skipped.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
