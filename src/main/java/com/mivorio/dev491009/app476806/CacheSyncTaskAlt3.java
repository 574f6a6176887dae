/*
 * Runs in the background to bring the cache service's track records for Radio102521 into line with
 * its playlist, then refreshes the list if anything changed. For entries the cache knows, it
 * clears the cached flag of tracks whose file is missing and starts downloads for queued ones. It
 * also resets PLAYING or STREAMING states left on tracks that are no longer current. When a
 * playback service exists, it writes the current item's live state. A Boolean flag carries
 * "changed" to onPostExecute.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt3 extends AsyncTask {
    /**
     * This field has to be assigned before execute; no null check guards it, and the activity's
     * fields are read from the worker thread.
     */
    Radio102521 activity;

    @Override
    protected final Object doInBackground(Object[] params) { boolean result = false;
        // A null playlist or cache service skips all work, and false is returned.
        if (activity.playlist != null && activity.cacheService != null) {
            // Both storage checks run once, before the loop.
            boolean extAvailable = FileUtils.isExternalStorageAvailable();
            boolean extWritable = FileUtils.isExternalStorageWritable();

            if (activity.audioService != null) {
                // When the service holds another playlist, currentItem is AudioItem.empty(), so
                // isCurrentItem compares against that value.
                boolean playingPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    // The task stops between tracks when cancelled and returns what it has so far.
                    // AsyncTask then calls onCancelled, not onPostExecute.
                    if (isCancelled()) {
                        return new Boolean(result);
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        // Cache records are keyed by the item's URI.
                        String trackKey = item.getUri();
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);

                        if (activity.cacheService.contains(trackKey)) {
                            CacheItem cacheInfo = activity.cacheService.getItem(trackKey);
                            // A cached entry is removed. If external storage is available,
                            // a track whose cached file exists is kept. If storage is unavailable,
                            // the file is never checked.
                            if (cacheInfo.isCached()) {

                                boolean remove = true;
                                if (extAvailable) {
                                    // The static Radio102521.isCached checks this activity for a
                                    // cached file under the key.
                                    remove = remove && !Radio102521.isCached(activity, trackKey);
                                }
                                if (remove) {
                                    activity.cacheService.setCached(trackKey, false);
                                    result = true;
                                }
                            }
                            CacheState state = cacheInfo.getState();
                            // Downloads start only for QUEUED items when storage is writable, the
                            // item is downloadable and no cached file is found.
                            if (extWritable && state == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (!Radio102521.isCached(activity, trackKey)) {
                                        activity.cacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(playingPlaylist && isCurrentItem)) {
                                activity.cacheService.setStatus(trackKey, CacheState.STOPPED);
                                result = true;
                            }
                        }

                        // The current item's state comes from the service: STREAMING or PLAYING
                        // when isPlaying(), PAUSED when isPaused(), otherwise unchanged. This runs even when
                        // contains(trackKey) was false.
                        if (playingPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(trackKey, CacheState.STREAMING);
                                    result = true;
                                } else {
                                    activity.cacheService.setStatus(trackKey, CacheState.PLAYING);
                                    result = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(trackKey, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only stale cached flags are cleared; no downloads
                // start and no play state changes.
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        return new Boolean(result);
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String trackKey = item.getUri();
                        if (activity.cacheService.contains(trackKey)) {
                            CacheItem cacheInfo = activity.cacheService.getItem(trackKey);
                            if (cacheInfo.isCached()) {

                                boolean remove = true;
                                if (extAvailable) {
                                    remove = remove && !Radio102521.isCached(activity, trackKey);
                                }
                                if (remove) {
                                    activity.cacheService.setCached(trackKey, false);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is boxed because this raw AsyncTask exchanges Object values.
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        if (!isCancelled()) {
            // changed is never null, since each return in doInBackground creates a Boolean.
            if (changed) {
                // The list adapter must be a BaseAdapter for this cast to succeed.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
