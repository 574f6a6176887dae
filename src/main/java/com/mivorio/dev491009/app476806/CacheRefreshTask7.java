/*
 * Brings the audio cache service's records for each playlist item into line on a background
 * thread, and reports whether any record changed. An entry marked cached whose file is not found
 * is unmarked. A queued, downloadable remote item starts downloading when storage is writable.
 * Playback states are adjusted so that only the current item of the service's playlist shows
 * playing, streaming or paused. Without an audio service only the missing-file check runs.
 * onPostExecute refreshes the list only for a true result from a task that was not cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask
{

    CacheRefreshTask7()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Set by each setCached or setStatus call, and handed to onPostExecute as a Boolean.
        boolean changed = false;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Storage state is read once before the loop, so a change during the scan is not seen.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if(radio.audioService != null)
            {
                // The service's current item is used only for the matching playlist; otherwise
                // AudioItem.empty() is the item compared against.
                boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = null;
                if(isCurrentPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int i = radio.playlist.size();
                int j = 0;
                // isCancelled is checked before each item, so a cancel stops the scan between
                // items; null items are skipped.
                while(j < i && !isCancelled()) 
                {
                    AudioItem audioitem = radio.playlist.getItem(j);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUri();
                        boolean isCurrentItem = AudioItem.isSame(audioitem, currentItem);
                        if(radio.audioCacheService.contains(key))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(key);
                            if(cacheitem.isCached())
                            {
                                // a cached entry whose file can no longer be found is marked as not cached
                                boolean fileExists = false;
                                // With storage unavailable fileExists stays false, so the entry is
                                // unmarked without looking for the file.
                                if(storageAvailable)
                                    fileExists = radio.isCached(key);
                                if(!fileExists)
                                {
                                    radio.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }
                            CacheState status = cacheitem.getState();
                            // QUEUED is acted on only with writable storage; with read-only
                            // storage a QUEUED item falls to the next test, which it never
                            // matches.
                            if(storageWritable && status == CacheState.QUEUED)
                            {
                                // Downloads start only for items that are downloadable and whose
                                // type is not local.
                                if(audioitem.isDownloadable() && !audioitem.getType().isLocal())
                                    radio.audioCacheService.download(audioitem.getUri(), false, false);
                            } else
                            if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                            {
                                // A PLAYING or STREAMING entry that is not the current item of the
                                // service's playlist is reset to STOPPED.
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the key was already in the cache. Playing while
                        // streaming sets STREAMING, playing otherwise sets PLAYING, and paused
                        // sets PAUSED. Any other state leaves the status alone.
                        if(isCurrentPlaylist && isCurrentItem)
                            if(radio.audioService.isPlaying())
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    j++;
                }
            } else
            {
                // With no audio service no item is current, so only stale cached flags are
                // cleared.
                int count = radio.playlist.size();
                int index = 0;
                while(index < count && !isCancelled()) 
                {
                    AudioItem audioitem = radio.playlist.getItem(index);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUri();
                        if(radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isCached())
                        {
                            boolean fileExists = false;
                            if(storageAvailable)
                                fileExists = radio.isCached(key);
                            if(!fileExists)
                            {
                                radio.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                    index++;
                }
            }
        }
        // Boxed because the raw AsyncTask passes its result as an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A cancelled task skips the refresh even if it changed entries.
        if(!isCancelled() && result.booleanValue())
        {
            // The list adapter is cast to BaseAdapter to call notifyDataSetChanged; a null adapter
            // is skipped.
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Radio102519 radio;
}
