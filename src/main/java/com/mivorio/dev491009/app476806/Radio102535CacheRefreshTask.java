/*
 * Runs on a background thread to bring the records in radio.cacheService in line with external
 * storage and the audio service, then asks the list adapter to redraw if any record was written.
 * For each playlist entry the cache service contains, a cached flag is cleared when isTrackCached
 * fails. With radio.audioService present, queued downloadable entries are downloaded, PLAYING or
 * STREAMING entries that are no longer current become STOPPED, and the current item takes the
 * service's play state. onPostExecute receives the result as a Boolean on the UI thread.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio102535CacheRefreshTask extends AsyncTask<Object, Integer, Object>
{
  /**
   * Assigned by whoever creates the task; both the background and UI methods read it without a
   * null check.
   */
  Radio102535  radio;

  @Override
  protected final Object doInBackground(Object... params)
  {
    boolean changed = false;
    // Both the playlist and the cache service are needed. If either is null, the result is false.
    if (this.radio.playlist != null && this.radio.cacheService != null)
    {
      final boolean storageRead = FileUtils.isExternalStorageAvailable();
      // Storage state is read once per run, so a change during the loop is seen only by the next
      // task.
      final boolean storageWrite = FileUtils.isExternalStorageWritable();
      if (this.radio.audioService != null)
      {
        final boolean servicePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
        // isCurrent only matters when servicePlaylist is true, because both branches that use it
        // below also test servicePlaylist.
        final AudioItem currentItem = !servicePlaylist ? AudioItem.empty() : this.radio.audioService.getCurrentItem();

        final int size = this.radio.playlist.size();
        for (int index = 0; index < size && !isCancelled(); ++index)
        {
          final AudioItem item = this.radio.playlist.getItem(index);
          if (item != null)
          {
            final String id = item.getUri();
            final boolean isCurrent = AudioItem.isSame(item, currentItem);

            // Check if data is downloaded
            if (this.radio.cacheService.contains(id))
            {
              CacheItem cItem = this.radio.cacheService.getItem(id);
              final boolean isCached = cItem.isCached();
              if (isCached)
              {
                // Example: with storage unavailable, exists is false, so a record marked cached is
                // set to not cached and changed becomes true.
                boolean exists = storageRead ? this.radio.isTrackCached(id) : false;
                if (!exists)
                {
                  this.radio.cacheService.setCached(id, false);
                  changed = true;
                }
              }
              // Update state in list
              CacheState state = cItem.getState();
              // A download starts only for a queued item that can be downloaded and is not a live
              // stream, and only while storage is writable; this does not set changed.
              if (storageWrite && state == CacheState.QUEUED)
              {
                if (item.isDownloadable() && !item.getType().isLiveStream())
                {
                  this.radio.cacheService.download(item.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!servicePlaylist || !isCurrent))
              {
                // Example: if the service moved to the next track, the old entry still marked
                // PLAYING is no longer current and becomes STOPPED.
                this.radio.cacheService.setStatus(id, CacheState.STOPPED);
                changed = true;
              }
            }

            // Update state for current item being played
            if (servicePlaylist && isCurrent)
            {
              // A service that is neither playing nor paused leaves the current entry's state and
              // changed untouched.
              if (this.radio.audioService.isPlaying())
              {
                final boolean streaming = this.radio.audioService.isStreaming();
                if (streaming)
                {
                  this.radio.cacheService.setStatus(id, CacheState.STREAMING);
                  changed = true;
                } else
                {
                  this.radio.cacheService.setStatus(id, CacheState.PLAYING);
                  changed = true;
                }
              } else if (this.radio.audioService.isPaused())
              {
                this.radio.cacheService.setStatus(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else
      {
        final int size = this.radio.playlist.size();
        for (int index = 0; index < size && !isCancelled(); ++index)
        {
          final AudioItem item = this.radio.playlist.getItem(index);
          if (item != null)
          {
            final String id = item.getUri();

            // Check if data is downloaded
            if (this.radio.cacheService.contains(id))
            {
              final CacheItem cItem = this.radio.cacheService.getItem(id);
              final boolean isCached = cItem.isCached();
              if (isCached)
              {
                boolean exists = storageRead ? this.radio.isTrackCached(id) : false;
                if (!exists)
                {
                  this.radio.cacheService.setCached(id, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    } else if (this.radio.playlist != null)
    {
      final AudioCacheService service = this.radio.cacheService;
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
    // A cancelled task skips the redraw even when records were written before the cancel.
    if (!isCancelled() && changed)
    {
      final BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
