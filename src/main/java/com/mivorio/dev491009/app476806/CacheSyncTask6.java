/*
 * Brings each playlist entry's cache record in line with storage and playback on a background
 * thread, then refreshes the list if anything changed. For every entry that has a record, the
 * cached mark is dropped when external storage is missing or the track check fails. When the audio
 * service is present, the task also starts downloads for queued remote entries, stops entries
 * marked playing or streaming that are not the current item, and marks the current item as
 * playing, streaming or paused. The returned Boolean says whether any record was written, and
 * onPostExecute uses it to notify the adapter.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask6 extends AsyncTask<Object,Object,Object>{
	 /**
	  * Has to be set before execute, since both doInBackground and onPostExecute read through it
	  * without a null check.
	  */
	 Radio102569 radio;

	 CacheSyncTask6(){ }

	 @Override
	 protected final Object doInBackground(Object[] params) {
	      boolean changed;
	      int itemCount;
	      if (radio.playlist != null && radio.audioCacheService != null) {
	         boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
	         boolean externalStorageWritable = FileUtils.isExternalStorageWritable();
	         AudioItem item;
	         boolean activeTrack;
	         String id;
	         if (radio.audioService != null) {
	            // activeTrack is true only when this screen's playlist matches the service's.
	            // Otherwise an empty item stands in, so no entry counts as now playing.
	            activeTrack = radio.playlist.matches(radio.audioService.getPlaylist());
	            if (activeTrack) {
	               item = radio.audioService.getCurrentItem();
	            } else {
	               item = AudioItem.empty();
	            }

	            itemCount = radio.playlist.size();
	            changed = false;

	            // isCancelled is checked on every pass, so a cancel stops the scan between
	            // entries.
	            for(int i = 0; i < itemCount && !isCancelled(); ++i) {
	               AudioItem listItem = radio.playlist.getItem(i);
	               if (listItem != null) {
	                  id = listItem.getUri();
	                  boolean itemMatchesNowPlaying = AudioItem.isSame(listItem, item);
	                  if (radio.audioCacheService.contains(id)) {
	                     CacheItem cacheItem = radio.audioCacheService.getItem(id);
	                     // The cached flag is cleared when external storage is unavailable or
	                     // isTrackCached is false for the id.
	                     if (cacheItem.isCached() && (!externalStorageAvailable || !Radio102569.isTrackCached(radio, id))) {
	                        radio.audioCacheService.setCached(id, false);
	                        changed = true;
	                     }

	                     CacheState cacheState = cacheItem.getState();
	                     // Downloads start only for queued entries when storage is writable and
	                     // the entry is downloadable and not local. For example, an entry marked
	                     // STREAMING while another track plays is set to STOPPED in the next
	                     // branch.
	                     if (externalStorageWritable && cacheState == CacheState.QUEUED) {
	                        if (listItem.isDownloadable() && !listItem.getType().isLocal()) {
	                           radio.audioCacheService.download(listItem.getUri(), false, false);
	                        }
	                     } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!activeTrack || !itemMatchesNowPlaying)) {
	                        radio.audioCacheService.setStatus(id, CacheState.STOPPED);
	                        changed = true;
	                     }
	                  }

	                  // The current item is re-marked on every run. While the service plays or
	                  // pauses this playlist, changed is therefore always true, even if the state
	                  // was already set.
	                  if (activeTrack && itemMatchesNowPlaying) {
	                     if (radio.audioService.isPlaying()) {
	                        if (radio.audioService.isStreaming()) {
	                           radio.audioCacheService.setStatus(id, CacheState.STREAMING);
	                           changed = true;
	                        } else {
	                           radio.audioCacheService.setStatus(id, CacheState.PLAYING);
	                           changed = true;
	                        }
	                     } else if (radio.audioService.isPaused()) {
	                        radio.audioCacheService.setStatus(id, CacheState.PAUSED);
	                        changed = true;
	                     }
	                  }
	               }
	            }
	         } else {
	            // Without the audio service, only the cached flag is checked; download and
	            // playback states stay untouched.
	            itemCount = radio.playlist.size();
	            changed = false;

	            for(int i = 0; i < itemCount && !isCancelled(); ++i) {
	               item = radio.playlist.getItem(i);
	               if (item != null) {
	                  id = item.getUri();
	                  if (radio.audioCacheService.contains(id)) {
	                    CacheItem cacheItem = radio.audioCacheService.getItem(id);
	                     if (cacheItem.isCached() && (!externalStorageAvailable || !Radio102569.isTrackCached(radio, id))) {
	                        radio.audioCacheService.setCached(id, false);
	                        changed = true;
	                     }
	                  }
	               }
	            }
	         }
	      } else {
	         if (radio.playlist != null) {
	         	AudioCacheService cacheService = radio.audioCacheService;
	         }

	         changed = false;
	      }

	      return new Boolean(changed);
	   }

	   @Override
	   protected final void onCancelled() {}

	   @Override
	   protected final void onPostExecute(final Object item) {
		   Boolean updateUI = (Boolean)item;
	      // A cancelled task skips the refresh even when records changed.
	      if (!isCancelled() && updateUI) {
	    	  ListAdapter adapter = radio.getListAdapter();
	         if (adapter != null) {
	            ((BaseAdapter)adapter).notifyDataSetChanged();
	         }
	      }

	   }
	}
