/*
 * Runs on a background thread, compares each playlist item with the audio cache service and
 * returns whether any cache entry was changed; onPostExecute then refreshes the list adapter on
 * the UI thread. The radio field has no constructor and must be assigned before execute, because
 * doInBackground dereferences it at once. Cancelling stops the loop early and suppresses the
 * refresh.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask10 extends AsyncTask
{
  Radio102513 radio;

  // Brings the playlist's cache entries in line with the storage state and the current playback.
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // With no playlist or no cache service nothing is checked and the result is false.
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      // Storage state is read once per run and applied to every item.
      boolean storageAvailable = FileUtils.isExternalStorageAvailable();
      boolean storageWritable = FileUtils.isExternalStorageWritable();
      if (this.radio.audioService != null)
      {
        // When the service holds another playlist, currentItem becomes AudioItem.empty(), and the
        // current-item branch below is skipped anyway because it also needs isCurrentPlaylist.
        boolean isCurrentPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
        AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // The cancel check runs before each item, so a cancelled run stops mid-list and changed
        // reflects only the items already visited.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null)
          {
            String key = audioItem.getUri();
            boolean isCurrent = AudioItem.isSame(audioItem, currentItem);
            if (this.radio.audioCacheService.contains(key))
            {
              CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
              // A cached entry is unmarked when storage is unavailable or radio.isCached(key) is
              // false.
              if ((cacheItem.isCached()) && ((!storageAvailable) || (!this.radio.isCached(key))))
              {
                this.radio.audioCacheService.setCached(key, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A QUEUED entry starts a download only if storage is writable, the item is
              // downloadable and its type is not local; otherwise a PLAYING or STREAMING entry
              // that is not the current item of the service's playlist is set to STOPPED.
              if ((storageWritable) && (state == CacheState.QUEUED))
              {
                if ((audioItem.isDownloadable()) && (!audioItem.getType().isLocal()))
                  this.radio.audioCacheService.download(audioItem.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrent)))
              {
                this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's status is then set from the live service state whether or not
            // contains(key) was true; when neither playing nor paused it is left as it was.
            if ((isCurrentPlaylist) && (isCurrent))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a playback service only the cached flags are reconciled; statuses stay
        // untouched.
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null)
          {
            String key = audioItem.getUri();
            if ((this.radio.audioCacheService.contains(key)) && (this.radio.audioCacheService.getItem(key).isCached()) && ((!storageAvailable) || (!this.radio.isCached(key))))
            {
              this.radio.audioCacheService.setCached(key, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return new Boolean(changed);
  }

  /**
   * Cancellation needs no cleanup here; AsyncTask does not call onPostExecute for a cancelled
   * task.
   */
  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // The adapter is notified only when the run finished uncancelled and reported a change.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
