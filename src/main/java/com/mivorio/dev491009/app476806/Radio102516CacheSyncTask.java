/*
 * Reconciles the cache service's per-track records with what is on external storage and with the
 * audio service's playback, off the UI thread. doInBackground walks the activity's playlist and
 * looks up each item in the cache service by its URI. It clears cached flags whose files are gone,
 * restarts queued downloads, and moves playing marks onto the current track. It returns a Boolean
 * saying whether any record changed, and onPostExecute uses that to refresh the list. The radio
 * field is dereferenced without a null check, so it must be assigned before the task executes.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio102516CacheSyncTask extends AsyncTask {

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // Stays false unless some cache record is rewritten below, so onPostExecute skips the list
        // refresh when nothing changed.
        boolean changed;
        // Without a playlist or a bound cache service there is nothing to reconcile.
        if (radio.playlist == null || radio.audioCacheService == null) {
            changed = false;
        } else {
            // Storage availability is sampled once per run and applied to every item.
            boolean storageReadable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            changed = false;
            // With playback bound, cached flags and play states are both synced; without it, only
            // stale cached flags are cleared (the else branch).
            if (radio.audioService != null) {
                boolean samePlaylist;
                AudioItem currentItem;
                // Tracks are only treated as current when the service is playing this same
                // playlist; otherwise the empty item is compared instead.
                samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                if (samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                int j = 0;
                // Checking isCancelled each pass lets a cancel stop the scan part way; changes
                // made so far stay in the cache service.
                while (j < count && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(j);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        // Only tracks the cache service already knows get their flag and queued or
                        // stopped fixes; the live-state update further down runs for every key.
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // The cached flag is dropped when storage is unreadable or when the
                            // cached file is gone.
                            if (cacheItem.isCached() && (!storageReadable || !radio.isTrackCached(key))) {
                                radio.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued track resumes its download only when storage is writable,
                            // the item is downloadable and its file is not already present.
                            if (storageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !radio.isTrackCached(key))
                                    radio.audioCacheService.download(item.getUri(), false, false);
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A leftover PLAYING or STREAMING mark is reset to STOPPED unless
                                // this is the current track of the playlist the service is
                                // playing.
                                if (!samePlaylist || !isCurrent) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current track gets the service's live state: playing and streaming
                        // gives STREAMING, playing from a file gives PLAYING, paused gives PAUSED,
                        // and any other state leaves it unchanged.
                        if (samePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    j++;
                }
            } else {
                // Without the audio service, only the cached flag is checked, using the same
                // readable-storage and file-present test.
                int count = radio.playlist.size();
                int l = 0;
                while (l < count && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(l);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.contains(key)
                                && radio.audioCacheService.getItem(key).isCached()
                                && (!storageReadable || !radio.isTrackCached(key))) {
                            radio.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                    l++;
                }
            }
        }
        // Boxed so onPostExecute can cast the Object result back to Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled task never refreshes the UI, even if it changed records before stopping.
        if (!isCancelled() && result.booleanValue()) {
            // The list adapter must be a BaseAdapter, or this cast throws.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
            	adapter.notifyDataSetChanged();
        }
    }

    /**
     * Host activity; read on the background thread in doInBackground and on the UI thread in
     * onPostExecute.
     */
    Radio102516 radio;
}
