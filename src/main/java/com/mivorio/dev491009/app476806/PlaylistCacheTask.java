/*
 * Background pass that brings the cache service's state for each playlist item in line with the
 * owner's playlist and player, and reports whether anything changed. Without a player service it
 * only clears cached flags whose local file is gone. With one it also starts queued downloads,
 * stops stale PLAYING or STREAMING entries and sets the current item to STREAMING, PLAYING or
 * PAUSED. onPostExecute then refreshes the list adapter only when the result is true and the task
 * was not cancelled. No constructor sets radio, so it must be assigned before execute.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask<Object, Object, Object> {
    /**
     * The Radio102526 owner, read on the background thread for its playlist and both services.
     */
    Radio102526 radio;
    
    @Override
    protected final Object doInBackground(Object... params) {
        boolean itemChanged = false;
        
        if (radio.playlist != null
                && radio.audioCacheService != null) {
            
            final boolean mounted = FileUtils.isExternalStorageAvailable();
            final boolean writable = FileUtils.isExternalStorageWritable();
            
            if (radio.audioService != null) {
                final Playlist current = radio.audioService.getPlaylist();
                // When the player holds a different playlist, contains is false, so every PLAYING
                // or STREAMING entry is stopped and no item gets a live status.
                final boolean contains = radio.playlist.matches(current);
                final AudioItem currentItem = contains ? 
                        radio.audioService.getCurrentItem() : AudioItem.empty();
                
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items; null items are skipped.
                for (int i = 0, l = radio.playlist.size(); i < l && !isCancelled(); i++) {   
                    
                    final AudioItem item = radio.playlist.getItem(i);
                    
                    if (item == null) {
                        continue;
                    }
                            
                    final String url = item.getUri();
                    final boolean isCurrentItem = AudioItem.isSame(item, currentItem); 
                    
                    if (radio.audioCacheService.contains(url)) {
                        
                        // Clear the downloaded flag if the local file is missing
                        final CacheItem cache = radio.audioCacheService.getItem(url);
                        // Example: an entry flagged cached whose file is missing, or any cached
                        // entry while storage is unmounted, is set uncached and counted as a
                        // change.
                        if (cache.isCached()
                                && !(mounted && radio.isCached(url))) {
                            radio.audioCacheService.setCached(url, false);
                            itemChanged = true;
                        }
                                
                        final CacheState cacheStatus = cache.getState();
                        // Queued items only start downloading when storage is writable. Otherwise a
                        // QUEUED item falls into the else branch, which leaves it untouched.
                        if (writable
                                && cacheStatus == CacheState.QUEUED) {
                            
                            // Download cacheable items that are not cached yet
                            if (item.isDownloadable() 
                                    && !radio.isCached(url)) {
                                
                                // Only downloadable items with no local file are requested; a
                                // started download does not set itemChanged.
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else {
                            // Items that are no longer current are marked as stopped
                            if (cacheStatus == CacheState.PLAYING 
                                    || cacheStatus == CacheState.STREAMING) {
                                
                                // An entry stays PLAYING or STREAMING only if it is the player's
                                // current item in this playlist.
                                if (!contains
                                        || !isCurrentItem) {
                                
                                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    itemChanged = true;
                                }
                            }
                        }
                    }

                    // The live status is written from the player even when the cache service has
                    // no entry for this URL; a player that is neither playing nor paused leaves it
                    // unchanged.
                    if (contains
                            && isCurrentItem) {
                        
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                itemChanged = true;
                            } else {
                                radio.audioCacheService.setStatus(url, CacheState.PLAYING);                    
                                itemChanged = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(url, CacheState.PAUSED);                    
                            itemChanged = true;
                        }
                    }                
                }
            } else {
                // Without a player service there is no current item, so only the missing-file
                // check runs.
                for (int i = 0, l = radio.playlist.size(); i < l && !isCancelled(); i++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    
                    if (item == null) {
                        continue;
                    }
                            
                    final String url = item.getUri();
                    
                    if (radio.audioCacheService.contains(url)) {
                        // Clear the downloaded flag if the local file is missing
                        final CacheItem cache = radio.audioCacheService.getItem(url);
                        if (cache.isCached()
                                && !(mounted && radio.isCached(url))) {
                            radio.audioCacheService.setCached(url, false);
                            itemChanged = true;
                        }
                    }
                }
            }
        }
        
        // Boxed so the untyped AsyncTask result can carry the flag to onPostExecute.
        return new Boolean(itemChanged);
    }
    
    /**
     * Empty: a cancelled pass leaves the adapter as it is.
     */
    @Override
    protected final void onCancelled() {
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected final void onPostExecute(Object result) {
        final Boolean b = (Boolean) result;
        // The list redraws only when the pass finished uncancelled and recorded at least one
        // change.
        if (!isCancelled()
                && b) {
            final BaseAdapter pa = (BaseAdapter) radio.getListAdapter(); 
            if (pa != null) {
                pa.notifyDataSetChanged();
            }
        }
    }
}
