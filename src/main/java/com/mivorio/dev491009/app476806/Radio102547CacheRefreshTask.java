/*
 * Runs off the UI thread to bring each playlist item's cache record in line with storage and, when
 * an audio service is bound, with what that service is playing. If any record changed, the list is
 * redrawn on the UI thread. The task reads the playlist, both services and the list adapter
 * through its radio field, so that field must be set before execute. doInBackground returns a
 * Boolean change flag, and onPostExecute reads it to decide whether to notify the adapter.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with storage and the playing item.
final class Radio102547CacheRefreshTask extends AsyncTask {
   /**
    * The constructor leaves this null, and every step dereferences it, so it has to be assigned
    * before the task runs.
    */
   Radio102547 radio;

   Radio102547CacheRefreshTask() {
   }

   protected final Object doInBackground(Object[] params) {
      boolean refreshNecessary;
      refreshNecessary = false;
      // With no playlist or no cache service there is nothing to reconcile, and false makes
      // onPostExecute skip the redraw.
      if (this.radio.playlist == null) {
         return new Boolean(false);
      }
      if (this.radio.audioCacheService == null) {
         return new Boolean(false);
      }
      // Storage state is read once per run, so every item is judged against the same snapshot.
      boolean storageAvailable = FileUtils.isExternalStorageAvailable();
      boolean writableStorage = FileUtils.isExternalStorageWritable();
      if (this.radio.audioService != null) {
         // The service's current item only counts when the service holds this same playlist;
         // otherwise AudioItem.empty() is compared instead.
         boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
         AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
         int count = this.radio.playlist.size();
         // isCancelled is checked before each item, so a cancelled run stops between items instead
         // of finishing the list.
         for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = this.radio.playlist.getItem(i);
            if (item != null) {
               // The item's URI is its key in the cache service.
               String cacheKey = item.getUri();
               boolean isCurrentItem = AudioItem.isSame(item, currentItem);
               if (this.radio.audioCacheService.contains(cacheKey)) {
                  CacheItem cacheItem = this.radio.audioCacheService.getItem(cacheKey);
                  if (cacheItem.isCached()) {
                     boolean keepCached = false;
                     // A cached flag survives only while storage is available and the file is
                     // in the cache. Otherwise it is cleared.
                     if (storageAvailable && this.radio.isCached(cacheKey)) {
                        keepCached = true;
                     }
                     if (!keepCached) {
                        this.radio.audioCacheService.setCached(cacheKey, false);
                        refreshNecessary = true;
                     }
                  }
                  CacheState state = cacheItem.getState();
                  // Only a QUEUED item on writable storage reaches the download branch, and only
                  // if it is downloadable and not a live stream; every other case goes to the
                  // stale-playback check.
                  if (!writableStorage || state != CacheState.QUEUED) {
                     // A PLAYING or STREAMING mark on anything but the service's current item of
                     // this playlist is stale and becomes STOPPED. Example: the screen shows
                     // playlist A while the service plays B, so samePlaylist is false and every
                     // such mark is reset.
                     if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        if (!samePlaylist || !isCurrentItem) {
                           this.radio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                           refreshNecessary = true;
                        }
                     }
                  } else if (item.isDownloadable() && !item.getType().isLiveStream()) {
                     this.radio.audioCacheService.download(item.getUri(), false, false);
                  }
               }
               // The current item's status is then set from the service: STREAMING or PLAYING
               // while playing, PAUSED when paused, and left as it is in any other state. This
               // step does not depend on the contains check above.
               if (samePlaylist && isCurrentItem) {
                  if (this.radio.audioService.isPlaying()) {
                     if (this.radio.audioService.isStreaming()) {
                        this.radio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                        refreshNecessary = true;
                     } else {
                        this.radio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                        refreshNecessary = true;
                     }
                  } else if (this.radio.audioService.isPaused()) {
                     this.radio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                     refreshNecessary = true;
                  }
               }
            }
         }
      } else {
         // With no audio service bound, only the cached flags are checked against storage, and
         // playback states are left as they are.
         int count = this.radio.playlist.size();
         for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = this.radio.playlist.getItem(i);
            if (item != null) {
               String cacheKey = item.getUri();
               if (this.radio.audioCacheService.contains(cacheKey)) {
                  CacheItem cacheItem = this.radio.audioCacheService.getItem(cacheKey);
                  if (cacheItem.isCached()) {
                     boolean keepCached = false;
                     if (storageAvailable && this.radio.isCached(cacheKey)) {
                        keepCached = true;
                     }
                     if (!keepCached) {
                        this.radio.audioCacheService.setCached(cacheKey, false);
                        refreshNecessary = true;
                     }
                  }
               }
            }
         }
      }
      return new Boolean(refreshNecessary);
   }

   protected final void onCancelled() {
   }

   /**
    * Runs on the UI thread; the adapter is redrawn only when a record changed, the task was not
    * cancelled and an adapter exists.
    */
   protected final void onPostExecute(Object result) {
      Boolean refreshed = (Boolean) result;
      if (!isCancelled() && refreshed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
