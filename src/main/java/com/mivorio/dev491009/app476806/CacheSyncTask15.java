/*
 * Runs in the background to bring the cache service's per-URL entries in line with the playlist,
 * and reports whether any entry changed. With an audio service bound, it does four things: drops
 * cached marks that no longer hold, starts downloads for queued items, stops entries left playing
 * or streaming, and stamps the current item with the service's state. Without an audio service it
 * only drops cached marks. A true result makes onPostExecute refresh the list adapter.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask15 extends AsyncTask {
        /**
         * No constructor sets this, so the caller must assign radio before execute; doInBackground
         * dereferences it at once.
         */
        Radio102525 radio;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed;
            // With no playlist or no cache service, no item is checked and the result is false.
            if (radio.playlist == null || radio.cacheService == null) {
                changed = false;
            } else {
                // Storage state is read once per run, so every item in the pass is judged against
                // the same two flags.
                boolean externalAvailable = FileUtils.isExternalStorageAvailable();
                boolean externalWritable = FileUtils.isExternalStorageWritable();
                if (radio.audioService != null) {
                    // When the service holds another list, thisList is false and current is
                    // AudioItem.empty(), so the current-item steps below do not run for any item.
                    boolean thisList = radio.playlist.matches(radio.audioService.getPlaylist());
                    AudioItem current = thisList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                    int count = radio.playlist.size();
                    changed = false;

                    // isCancelled is checked before each item. A cancel stops the pass part way,
                    // and whatever changed so far is still reported.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = radio.playlist.getItem(i);
                        if (item != null) {
                            String url = item.getUri();
                            boolean isCurrentItem = AudioItem.isSame(item, current);

                            if (radio.cacheService.contains(url)) {
                                CacheItem cacheItem = radio.cacheService.getItem(url);
                                // A kept entry loses its cached mark unless external storage is
                                // available and its cached file exists.
                                if (cacheItem.isCached()) {
                                    boolean protect = externalAvailable && radio.isCached(url);
                                    if (!protect) {
                                        radio.cacheService.setCached(url, false);
                                        changed = true;
                                    }
                                }

                                CacheState state = cacheItem.getState();
                                // A queued entry is downloaded only when storage is writable, the
                                // item allows download and no cached file exists yet.
                                if (externalWritable && state == CacheState.QUEUED) {
                                    if (item.isDownloadable() && !radio.isCached(url)) {
                                        radio.cacheService.download(item.getUri(), false, false);
                                    }
                                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (!thisList || !isCurrentItem) {
                                        radio.cacheService.setStatus(url, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // This step runs even when the URL has no cache entry. While the
                            // service plays, the current item gets STREAMING or PLAYING; while
                            // paused, it gets PAUSED. In any other service state its entry is left
                            // as it was.
                            if (thisList && isCurrentItem) {
                                if (radio.audioService.isPlaying()) {
                                    if (radio.audioService.isStreaming()) {
                                        radio.cacheService.setStatus(url, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        radio.cacheService.setStatus(url, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (radio.audioService.isPaused()) {
                                    radio.cacheService.setStatus(url, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no audio service there is no playback state to compare against, so only
                    // the cached-mark check is made.
                    int count = radio.playlist.size();
                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = radio.playlist.getItem(i);
                        if (item != null) {
                            String url = item.getUri();
                            if (radio.cacheService.contains(url)) {
                                CacheItem cacheItem = radio.cacheService.getItem(url);
                                if (cacheItem.isCached()) {
                                    boolean protect = externalAvailable && radio.isCached(url);
                                    if (!protect) {
                                        radio.cacheService.setCached(url, false);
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
            // onPostExecute runs on the UI thread. A cancelled task or a false result leaves the
            // list untouched.
            if (!isCancelled() && changed) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
