/*
 * Runs off the UI thread over each item of the screen's playlist and corrects the cache service's
 * record for it, returning whether any record changed. A cached entry whose file cannot be
 * confirmed on storage is marked uncached. When the audio service is present it also starts queued
 * downloads, resets stale PLAYING or STREAMING marks to STOPPED, and copies the service's state
 * onto the current track. onPostExecute refreshes the list on the UI thread only after an
 * uncancelled run that reported a change. The radio field must be set before the task runs.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries in line with the files on storage and the service's playback state.
final class PlaylistCacheSyncTask2 extends AsyncTask {
  Radio102531 radio;

  @Override
  protected final Object doInBackground(Object... aParams) {
      boolean lHasChanged = false;
      // With no playlist or no cache service there is nothing to reconcile, and false is returned
      // at once.
      if (this.radio.playlist == null || this.radio.audioCacheService == null) {
          if (this.radio.playlist != null) {
              AudioCacheService lCacheService = this.radio.audioCacheService;
          }
          return new Boolean(lHasChanged);
      }
      boolean isStorageReadable = FileUtils.isExternalStorageAvailable();
      boolean isStorageWritable = FileUtils.isExternalStorageWritable();
      if (this.radio.audioService != null) {
          // The service's current item is used only when the service holds this same playlist;
          // otherwise AudioItem.empty() is compared, and the status update further down also
          // requires lPlaylistMatches.
          boolean lPlaylistMatches = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
          AudioItem lCurrentAudioItem = lPlaylistMatches ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
          // The size is read once; items are fetched by index and null ones are skipped.
          int lMaxIndex = this.radio.playlist.size();

          for (int xIndex = 0; xIndex < lMaxIndex; xIndex++) {
              // Checking before each item lets a cancelled run stop early and return the changes
              // already made.
              if (isCancelled()) {
                  break;
              }
              AudioItem xItem = this.radio.playlist.getItem(xIndex);
              if (xItem != null) {
                  String xId = xItem.getUri();
                  boolean lCurrentTrack = AudioItem.isSame(xItem, lCurrentAudioItem);
                  if (this.radio.audioCacheService.contains(xId)) {
                      CacheItem cacheItem = this.radio.audioCacheService.getItem(xId);
                      if (cacheItem.isCached()) {
                          boolean lHasFile = false;
                          // Unreadable storage leaves lHasFile false, so every cached entry is
                          // marked uncached while storage is unavailable.
                          if (isStorageReadable) {
                              lHasFile = this.radio.isCached(xId);
                          }
                          if (!lHasFile) {
                              this.radio.audioCacheService.setCached(xId, false);
                              lHasChanged = true;
                          }
                      }
                      CacheState lState = cacheItem.getState();
                      // A QUEUED entry starts downloading only when storage is writable. When
                      // storage is not writable it falls to the next check, which leaves it as it is.
                      if (isStorageWritable && lState == CacheState.QUEUED) {
                          if (xItem.isDownloadable() && !xItem.getType().isLocal()) {
                              // Starting the download does not set lHasChanged, so on its own it
                              // triggers no list refresh.
                              this.radio.audioCacheService.download(xItem.getUri(), false, false);
                          }
                      } else if ((lState == CacheState.PLAYING || lState == CacheState.STREAMING) && (!lPlaylistMatches || !lCurrentTrack)) {
                          this.radio.audioCacheService.setStatus(xId, CacheState.STOPPED);
                          lHasChanged = true;
                      }
                  }
                  // This test sits outside the contains check, so the current track's status is
                  // written whether or not the cache had an entry for it.
                  if (lPlaylistMatches && lCurrentTrack) {
                      // Playing wins over paused, and streaming picks STREAMING over PLAYING; when
                      // the service is neither playing nor paused the stored status stays as it
                      // is.
                      if (this.radio.audioService.isPlaying()) {
                          if (this.radio.audioService.isStreaming()) {
                              this.radio.audioCacheService.setStatus(xId, CacheState.STREAMING);
                          } else {
                              this.radio.audioCacheService.setStatus(xId, CacheState.PLAYING);
                          }
                          lHasChanged = true;
                      } else if (this.radio.audioService.isPaused()) {
                          this.radio.audioCacheService.setStatus(xId, CacheState.PAUSED);
                          lHasChanged = true;
                      }
                  }
              }
          }
      } else {
          // Without an audio service only stale cached flags are cleared; downloads and playback
          // marks are left alone.
          int lMaxIndex = this.radio.playlist.size();

          for (int xIndex = 0; xIndex < lMaxIndex; xIndex++) {
              if (isCancelled()) {
                  break;
              }
              AudioItem xItem = this.radio.playlist.getItem(xIndex);
              if (xItem != null) {
                  String xId = xItem.getUri();
                  if (this.radio.audioCacheService.contains(xId)) {
                      CacheItem cacheItem = this.radio.audioCacheService.getItem(xId);
                      if (cacheItem.isCached()) {
                          boolean lHasFile = false;
                          if (isStorageReadable) {
                              lHasFile = this.radio.isCached(xId);
                          }
                          if (!lHasFile) {
                              this.radio.audioCacheService.setCached(xId, false);
                              lHasChanged = true;
                          }
                      }
                  }
              }
          }
      }
      return new Boolean(lHasChanged);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object aResult) {
      // aResult is the Boolean returned by doInBackground; only a true result from an uncancelled
      // run redraws the list through notifyDataSetChanged.
      if (!isCancelled() && ((Boolean) aResult).booleanValue()) {
          BaseAdapter aBaseAdapter = (BaseAdapter) this.radio.getListAdapter();
          if (aBaseAdapter != null) {
              aBaseAdapter.notifyDataSetChanged();
          }
      }
  }
}
