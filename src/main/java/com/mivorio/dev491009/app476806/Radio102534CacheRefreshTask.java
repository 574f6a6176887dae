/*
 * Brings the per-item state kept in radio.ps in line with storage and playback on a background
 * thread, then refreshes the activity's list if anything changed. doInBackground walks
 * radio.playlist. For each entry that radio.ps contains, a cached flag is cleared when
 * radio.isCached finds nothing. When radio.audioService is set, queued entries may also start
 * downloading, stale playing states become STOPPED, and the service's current item gets STREAMING,
 * PLAYING or PAUSED. The Boolean result reaches onPostExecute on the UI thread, which notifies the
 * list adapter.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio102534CacheRefreshTask extends AsyncTask<Object, Integer, Object>
{
  /**
   * Must be set before the task runs, since doInBackground and onPostExecute both dereference it
   * without a null check.
   */
  Radio102534  radio;

  @Override
  protected final Object doInBackground(Object... params)
  {
    boolean changed = false;
    // If either the playlist or radio.ps is missing, nothing is checked and false is returned.
    if (radio.playlist != null && radio.ps != null)
    {
      final boolean storageRead = FileUtils.isExternalStorageAvailable();
      final boolean storageWrite = FileUtils.isExternalStorageWritable();
      if (radio.audioService != null)
      {
        final boolean servicePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
        // When the service plays another playlist, AudioItem.empty() is used as the current item.
        // The play-state block below also tests servicePlaylist, so it is skipped either way.
        final AudioItem currentItem = !servicePlaylist ? AudioItem.empty() : radio.audioService.getCurrentItem();

        final int size = radio.playlist.size();
        // isCancelled is checked before each entry, so cancel() stops the loop between items.
        for (int index = 0; index < size && !isCancelled(); ++index)
        {
          final AudioItem item = radio.playlist.getItem(index);
          if (item != null)
          {
            final String id = item.getUri();
            final boolean isCurrent = AudioItem.isSame(item, currentItem);

            // Check if data is downloaded
            if (radio.ps.contains(id))
            {
              CacheItem cItem = radio.ps.getItem(id);
              final boolean isCached = cItem.isCached();
              if (isCached)
              {
                // With storage unreadable, exists is false without any check, so each cached flag
                // met in this run is cleared.
                boolean exists = storageRead ? radio.isCached(id) : false;
                if (!exists)
                {
                  radio.ps.setCached(id, false);
                  changed = true;
                }
              }
              // Update state in list
              CacheState state = cItem.getState();
              // A download starts only for a queued downloadable item that is not a live stream,
              // and only while storage is writable; this does not set changed.
              if (storageWrite && state == CacheState.QUEUED)
              {
                if (item.isDownloadable() && !item.getType().isLiveStream())
                {
                  radio.ps.download(item.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!servicePlaylist || !isCurrent))
              {
                // Reached only when the entry is not QUEUED with writable storage. A PLAYING or
                // STREAMING entry that is not the service's current item on this playlist becomes
                // STOPPED.
                radio.ps.setStatus(id, CacheState.STOPPED);
                changed = true;
              }
            }

            // Update state for current item being played
            if (servicePlaylist && isCurrent)
            {
              // Playing is checked before paused. If the service is neither, the entry's state is
              // left as it is.
              if (radio.audioService.isPlaying())
              {
                final boolean streaming = radio.audioService.isStreaming();
                if (streaming)
                {
                  radio.ps.setStatus(id, CacheState.STREAMING);
                  changed = true;
                } else
                {
                  radio.ps.setStatus(id, CacheState.PLAYING);
                  changed = true;
                }
              } else if (radio.audioService.isPaused())
              {
                radio.ps.setStatus(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else
      {
        // Without the audio service only cached flags are verified. Queued downloads and play
        // states wait for a run that has the service.
        final int size = radio.playlist.size();
        for (int index = 0; index < size && !isCancelled(); ++index)
        {
          final AudioItem item = radio.playlist.getItem(index);
          if (item != null)
          {
            final String id = item.getUri();

            // Check if data is downloaded
            if (radio.ps.contains(id))
            {
              final CacheItem cItem = radio.ps.getItem(id);
              final boolean isCached = cItem.isCached();
              if (isCached)
              {
                boolean exists = storageRead ? radio.isCached(id) : false;
                if (!exists)
                {
                  radio.ps.setCached(id, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    } else if (radio.playlist != null)
    {
      final AudioCacheService service = radio.ps;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {

  }

  @Override
  protected final void onPostExecute(Object param)
  {
    final Boolean changed = (Boolean) param;
    if (!isCancelled() && changed)
    {
      final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
