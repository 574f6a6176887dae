/*
 * Runs off the UI thread to bring the cache entries of a Radio102499 playlist in line with storage
 * and the audio service, then refreshes the list if anything changed. For each item it clears
 * stale cached flags, starts downloads for queued remote items, sets stray PLAYING or STREAMING
 * entries to STOPPED and gives the service's current item its live state.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistSyncTask102499 extends AsyncTask<Object, Object, Object>
{
    /**
     * Must be assigned before execute; doInBackground reads it without a null check.
     */
    Radio102499 radio;
    
    @Override
    protected final Object doInBackground(final Object[] params)
    {
        boolean changed = false;
        // Both the playlist and the cache service are required; if either is null the result is
        // false and nothing is refreshed.
        if ((radio.playlist != null) && (radio.audioCacheService != null))
        {
            // Storage state is read once per run, so a change during the loop is only seen by the
            // next run.
            final boolean diskOk = FileUtils.isExternalStorageAvailable();
            final boolean diskWritable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null)
            {
                // When the screen shows a different playlist than the service plays, serviceItem
                // is AudioItem.empty(), and because the later checks also need playlistMatches, no
                // item gets a playback status.
                final boolean playlistMatches = 
                    radio.playlist.matches(radio.audioService.getPlaylist());
                final AudioItem serviceItem = playlistMatches ?
                    radio.audioService.getCurrentItem() : AudioItem.empty();
                final int itemCount = radio.playlist.size();
                // isCancelled() is checked before each item, so a cancel stops between items and
                // keeps the updates already made.
                for (int i = 0; (i < itemCount) && !isCancelled(); i++)
                {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        final String cacheKey = item.getUri();
                        final boolean matchesService = 
                            AudioItem.isSame(item, serviceItem);
                        if (radio.audioCacheService.contains(cacheKey))
                        {
                            final CacheItem cacheItem = 
                                radio.audioCacheService.getItem(cacheKey);
                            // The cached flag is cleared when storage is unavailable or
                            // radio.isCached(cacheKey) returns false.
                            if (cacheItem.isCached() && 
                                (!diskOk || !radio.isCached(cacheKey)))
                            {
                                radio.audioCacheService.setCached(cacheKey, false);
                                changed = true;
                            }
                            final CacheState status = cacheItem.getState();
                            // A queued entry is downloaded only while storage is writable and the
                            // item is downloadable and not local; starting a download does not set
                            // changed.
                            if (diskWritable && (status == CacheState.QUEUED))
                            {
                                if (item.isDownloadable() && 
                                    !item.getType().isLocal())
                                {
                                    radio.audioCacheService.download(
                                            item.getUri(), false, false);
                                }
                            }
                            else if (((status == CacheState.PLAYING) ||
                                            (status == CacheState.STREAMING)) && 
                                    (!playlistMatches || !matchesService))
                            {
                                radio.audioCacheService.setStatus(
                                        cacheKey, CacheState.STOPPED);
                                changed = true;
                            }

                        }
                        // This block runs whether or not the cache holds the key, and it sets
                        // changed every time the current item is playing or paused, so each such
                        // run refreshes the adapter.
                        if (playlistMatches && matchesService)
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(
                                            cacheKey, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    radio.audioCacheService.setStatus(
                                            cacheKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(
                                        cacheKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without an audio service, playback states are left alone and only stale cached
                // flags are cleared.
                final int itemCount = radio.playlist.size();
                for (int i = 0; (i < itemCount) && !isCancelled(); i++)
                {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        final String cacheKey = item.getUri();
                        if (radio.audioCacheService.contains(cacheKey))
                        {
                            final CacheItem cacheItem = 
                                radio.audioCacheService.getItem(cacheKey);
                            if (cacheItem.isCached() && 
                                    (!diskOk || !radio.isCached(cacheKey)))
                            {
                                radio.audioCacheService.setCached(cacheKey, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }
    
    @Override
    protected final void onPostExecute(final Object result)
    {
        final Boolean changed = (Boolean)result;
        // A cancelled task skips the refresh even if it changed entries.
        if (!isCancelled() && changed)
        {
            final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
