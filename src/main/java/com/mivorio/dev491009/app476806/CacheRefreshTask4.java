/*
 * Brings the cache service's entry for each playlist item in line with storage and with what the
 * audio service is doing, off the UI thread. doInBackground walks the playlist once. It clears
 * cached flags whose files are gone, starts queued downloads, stops stale PLAYING or STREAMING
 * states and writes the live state of the current item, returning whether anything changed.
 * onPostExecute then refreshes the list adapter only when that result is true. The radio field is
 * set after construction and must be assigned before execute, because doInBackground reads it at
 * once.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that brings the cache entries of the playlist in line with the playback state
 */
final class CacheRefreshTask4 extends AsyncTask<Void, Void, Boolean> {
    Radio102549 radio;

    CacheRefreshTask4() {
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        
        // Nothing to sync without a playlist and a cache service
        if (radio.playlist == null || radio.audioCacheService == null) {
            return changed;
        }
        
        // Storage is checked once per run. When it is unavailable, inUse is false, so every cached
        // entry met below is marked not cached without checking its file.
        boolean storageReady = FileUtils.isExternalStorageAvailable();
        boolean canWrite = FileUtils.isExternalStorageWritable();
        
        if (radio.audioService != null) {
            // States are written only when the service holds this same playlist. Otherwise the
            // current item is AudioItem.empty(), and the block below is gated behind
            // isCurrentPlaylist as well.
            boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int total = radio.playlist.size();
            
            for (int i = 0; i < total; i++) {
                // Cancelling ends the walk early, and the changed value gathered so far is
                // returned.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                    
                    if (radio.audioCacheService.contains(itemId)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                        
                        if (cacheItem.isCached()) {
                            boolean inUse = storageReady && radio.isTrackCached(itemId);
                            if (!inUse) {
                                radio.audioCacheService.setCached(itemId, false);
                                changed = true;
                            }
                        }
                        
                        CacheState status = cacheItem.getState();
                        // A queued entry starts a download only when storage is writable and the
                        // item is downloadable and not local. This branch never sets changed.
                        if (canWrite && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLocal()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // An entry left PLAYING or STREAMING that is not the service's current
                            // item in this playlist is reset to STOPPED.
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    
                    // This runs whether or not the cache holds the item. Example: a current item
                    // playing from a stream gets STREAMING, one playing otherwise gets PLAYING,
                    // and a paused one gets PAUSED. changed becomes true in each case, so every
                    // run during playback refreshes the list.
                    if (isCurrentPlaylist && isCurrentItem) {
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
            }
        } else {
            // Without an audio service only stale cached flags are cleared, and states stay as
            // they are.
            int total = radio.playlist.size();
            for (int i = 0; i < total; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    if (radio.audioCacheService.contains(itemId)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                        if (cacheItem.isCached()) {
                            boolean inUse = storageReady && radio.isTrackCached(itemId);
                            if (!inUse) {
                                radio.audioCacheService.setCached(itemId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A cancelled task skips the adapter refresh.
        if (isCancelled()) {
            return;
        }
        if (changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
