/*
 * Runs off the UI thread to bring each playlist entry's cache record in line with storage and
 * playback, then refreshes the list on the UI thread if anything changed. doInBackground reads the
 * radio's playlist, cacheService and audioService fields and reports no change when the playlist
 * or the cache service is missing. With no audio service, only the cached flags are checked. With
 * one, queued items may start downloading and playback statuses are updated. The Boolean result
 * goes to onPostExecute, which notifies the list adapter.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio102559CacheSyncTask
  extends AsyncTask
{
  /**
   * Must be assigned before execute; doInBackground reads its fields without a null check.
   */
  Radio102559 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((radio.playlist != null) && (radio.cacheService != null))
    {
      boolean storageAvailable = FileUtils.isExternalStorageAvailable();
      boolean storageWritable = FileUtils.isExternalStorageWritable();
      if (radio.audioService != null)
      {
        // When the service plays a different playlist, the status updates below are all skipped
        // because each requires isCurrentPlaylist.
        boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        // The size is read once. A cancelled task stops early, and changed then reflects only the
        // items already visited.
        int count = radio.playlist.size();
        changed = false;
        // bring the cache state of each item in line with playback
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            boolean isCurrentItem = AudioItem.isSame(item, currentItem);
            if (radio.cacheService.contains(url))
            {
              CacheItem cacheItem = radio.cacheService.getItem(url);
              // An item stays marked cached only while external storage is available and
              // Radio102559.isCached accepts its URL. If either check fails, the flag is cleared.
              if ((cacheItem.isCached()) && (!((storageAvailable) && (Radio102559.isCached(radio, url)))))
              {
                radio.cacheService.setCached(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued item starts a download only when storage is writable, the item is
              // downloadable and its type is not local; this path never sets changed.
              if ((storageWritable) && (state == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.getType().isLocal()))
                  radio.cacheService.download(item.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem)))
              {
                // An entry still marked PLAYING or STREAMING that is no longer the current item of
                // the playing playlist is reset to STOPPED.
                radio.cacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // Runs even for URLs the cache service does not contain. Playing while streaming gives
            // STREAMING, playing otherwise gives PLAYING, paused gives PAUSED, and any other state
            // leaves it as is.
            if ((isCurrentPlaylist) && (isCurrentItem))
            {
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.cacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  radio.cacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.cacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service, only stale cached flags are cleared; statuses and downloads are
        // left alone.
        int count = radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            if ((radio.cacheService.contains(url)) && (radio.cacheService.getItem(url).isCached()) && (!((storageAvailable) && (Radio102559.isCached(radio, url)))))
            {
              radio.cacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (radio.playlist != null)
      {
        AudioCacheService cacheService = radio.cacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // The adapter is refreshed only when something changed and the task was not cancelled.
    if ((!isCancelled()) && (changed == true))
    {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
