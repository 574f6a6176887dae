/*
 * Runs a background pass that brings the cache service's per-item records in line with storage and
 * playback, then refreshes the playlist view if any record changed. doInBackground walks the
 * activity's playlist. It unmarks cached entries whose file can no longer be read, starts
 * downloads for queued entries, turns stale playing or streaming states into stopped, and writes
 * the current state for the item the service is on. onPostExecute notifies the list adapter only
 * when something changed and the task was not cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {
    /**
     * Must be assigned before execute: there is no constructor that sets it, and doInBackground
     * uses it without a null check.
     */
    Radio102554 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(final Object[] objectArray) {
        // Set to true on each write to the cache service; onPostExecute uses it to decide whether
        // to refresh the list.
        boolean changed = false;
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            // Storage availability is read once per pass, so a change during the pass is only seen
            // on the next run.
            final boolean isExternalReadable = FileUtils.isExternalStorageAvailable();
            final boolean isExternalWritable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // Only when the service plays this same playlist is its current item used.
                // Otherwise the empty item is used, so isSame matches nothing.
                final boolean matches = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = matches ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int size = radio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the pass between
                // items, and changes already made are kept.
                for (int i = 0; (i < size) && !this.isCancelled(); ++i) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean isSameAs = AudioItem.isSame(item, currentItem);
                        // Items the cache service does not know skip these repairs, but they can
                        // still get a playback state in the block below.
                        if (radio.audioCacheService.contains(url)) {
                            final CacheItem item2 = radio.audioCacheService.getItem(url);
                            // A saved download that can no longer be read is no longer cached
                            if (item2.isCached() && (!isExternalReadable || !Radio102554.isCached(radio, url))) {
                                radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            final CacheState status = item2.getState();
                            // Queued entries download only when storage is writable and the item
                            // is downloadable and not a live stream.
                            if (isExternalWritable && (status == CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!matches || !isSameAs)) {
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the item being played, the state becomes STREAMING or PLAYING while
                        // it plays and PAUSED while paused. In any other state nothing is written
                        // and changed stays as it was.
                        if (matches && isSameAs) {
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
                // Without the audio service, only unreadable cached entries are unmarked; no
                // downloads start and no playback states are touched.
                final int size3 = radio.playlist.size();
                for (int i = 0; (i < size3) && !this.isCancelled(); ++i) {
                    final AudioItem item3 = radio.playlist.getItem(i);
                    if (item3 != null) {
                        final String url2 = item3.getUri();
                        if (radio.audioCacheService.contains(url2) && radio.audioCacheService.getItem(url2).isCached() && (!isExternalReadable || !Radio102554.isCached(radio, url2))) {
                            radio.audioCacheService.setCached(url2, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean changed = (Boolean) o;
        // A cancelled pass or one with no changes skips the refresh. The adapter is cast to
        // BaseAdapter to reach notifyDataSetChanged.
        if (!this.isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
