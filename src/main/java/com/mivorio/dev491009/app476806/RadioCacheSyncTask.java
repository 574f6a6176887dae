/*
 * Reconciles the cache records of the Radio102508 playlist with the files on storage and, when the
 * audio service is bound, with its playback state. It works like the Radio102509 variant:
 * doInBackground changes records through audioCacheService and reports whether any changed.
 * onPostExecute redraws the list only for an uncancelled true result. radio must be assigned
 * before execute.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Untyped AsyncTask: params go unused and the Boolean result is carried as Object.
 */
final class RadioCacheSyncTask extends AsyncTask
{

    /**
     * Activity read and updated by the task, assigned by whoever creates it since no constructor
     * sets it.
     */
    Radio102508 radio;

    // Brings the cache states of the playlist items in line with the stored files and the player.
    @Override
    protected final Object doInBackground(Object params[])
    {
        // Any record change below sets this; it alone decides whether the adapter is notified.
        boolean changed = false;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Both storage checks are taken once per run, so changes during the loop are only seen
            // on a later run.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if(radio.audioService != null)
            {
                // A playlist mismatch means the service is playing something else, so
                // AudioItem.empty() is used as the current item instead of the service's.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                int index;
                if(samePlaylist)
                {
                    currentItem = radio.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                count = radio.playlist.size();
                index = 0;
                // The cancel check runs before every entry; a cancelled run keeps whatever records
                // it already changed.
                while(index < count && !isCancelled()) 
                {
                checkItem:
                    {
                        AudioItem audioItem = radio.playlist.getItem(index);
                        if(audioItem == null)
                        {
                            // The labelled break skips a null entry but still reaches index++, so
                            // the loop cannot stall.
                            break checkItem;
                        }
                        String url = audioItem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioItem, currentItem);
                        if(radio.audioCacheService.contains(url))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // A cached record is unmarked unless radio.isCached confirms its file;
                            // if storage is unavailable no check runs and the record is unmarked
                            // anyway.
                            if(cacheItem.isCached())
                            {
                                boolean fileExists = false;
                                if(storageAvailable)
                                {
                                    boolean exists = radio.isCached(url);
                                    fileExists = false;
                                    if(exists)
                                    {
                                        fileExists = true;
                                    }
                                }
                                if(!fileExists)
                                {
                                    radio.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries start downloading only on writable storage, only if
                            // downloadable and only if not local; starting a download does not
                            // count as a change.
                            if(storageWritable && cacheState == CacheState.QUEUED)
                            {
                                if(audioItem.isDownloadable() && !audioItem.getType().isLocal())
                                {
                                    radio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // PLAYING or STREAMING on an entry other than the service's
                                // current one is stale and becomes STOPPED.
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current entry the service state wins: STREAMING or PLAYING while
                        // playing, PAUSED while paused, and no change in other states, even
                        // without a cache record.
                        if(samePlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    index++;
                }
            } else
            {
                // Without the audio service only stale cached flags are corrected; playback
                // statuses stay untouched.
                int count = radio.playlist.size();
                int index = 0;
                while(index < count && !isCancelled()) 
                {
                    AudioItem audioItem = radio.playlist.getItem(index);
                    if( audioItem != null)
                    {
                        String url = audioItem.getUri();
                        if(radio.audioCacheService.contains(url))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if(cacheItem.isCached())
                            {
                                boolean fileExists = false;
                                if(storageAvailable)
                                {
                                    boolean exists = radio.isCached(url);
                                    fileExists = false;
                                    if(exists)
                                    {
                                        fileExists = true;
                                    }
                                }
                                if(!fileExists)
                                {
                                    radio.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                    index++;
                }
            }
        } else
        if(radio.playlist != null)
        {
            AudioCacheService cacheService = radio.audioCacheService;
        }
        // Boxed for the Object result that onPostExecute casts back to Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed;
        changed = (Boolean)result;
        // No refresh after cancel; a list adapter that is not a BaseAdapter would fail this cast.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
