/*
 * Reconciles each playlist entry's record in the audio cache service with the files on storage
 * and, when the audio service is bound, with what that service is playing. doInBackground walks
 * the playlist of the Radio102509 held in radio. It changes records through audioCacheService and
 * returns whether any record changed. onPostExecute then refreshes the list adapter on the UI
 * thread, but only for an uncancelled true result. The radio field must be assigned before
 * execute, since every step reads through it.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: the params are ignored and the result is a Boolean passed as Object.
 */
final class PlayerCacheSyncTask extends AsyncTask
{

    /**
     * Activity whose playlist, services and list adapter the task reads and updates; it is set by
     * the caller, as there is no constructor.
     */
    Radio102509 radio;

    // Brings the cache states of the playlist items in line with the stored files and the player.
    @Override
    protected final Object doInBackground(Object params[])
    {
        // Turned true by any setCached or setStatus call below; its final value decides whether
        // the list is redrawn.
        boolean changed = false;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Storage state is sampled once per run, so a mount change during the loop only shows
            // up on the next run.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if(radio.audioService != null)
            {
                // Playback states belong to this list only when the activity's playlist matches
                // the service's; otherwise AudioItem.empty() is what each entry is compared
                // against.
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
                // isCancelled is tested before each entry, so a cancel stops the walk between
                // entries; records already changed stay changed.
                while(index < count && !isCancelled()) 
                {
                	checkItem : {
                        AudioItem audioItem = radio.playlist.getItem(index);
                        if(audioItem == null)
                        {
                            // A null entry jumps out of the labelled block to index++, so the loop
                            // still advances.
                            break checkItem;
                        }
                        String url = audioItem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioItem, currentItem);
                        if(radio.audioCacheService.contains(url))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // A record marked cached is unmarked unless radio.isCached confirms
                            // its file; with storage unavailable fileExists stays false, so every
                            // cached record in the list is unmarked.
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
                            // Queued entries are passed to download only on writable storage, only
                            // when downloadable and only when not of a local type; this path
                            // leaves changed as it was.
                            if(storageWritable && cacheState == CacheState.QUEUED)
                            {
                                if(audioItem.isDownloadable() && !audioItem.getType().isLocal())
                                {
                                    radio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A record still PLAYING or STREAMING for an entry that is not the
                                // service's current one is reset to STOPPED.
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry's status comes from the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused, untouched otherwise; this runs even
                        // when the url has no cache record.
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
                // With no audio service only the file check runs, and playback statuses are left
                // as they are.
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
        // Boxed so it can travel through AsyncTask's Object result; onPostExecute unboxes it.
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
        // Skipped once cancelled; the cast requires the activity's list adapter to be a
        // BaseAdapter.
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
