/*
 * Brings each playlist item's cache entry in line with storage and playback. In the background it
 * clears cached flags whose files cannot be used, queues downloads, and corrects playing and
 * paused states, then returns whether it wrote anything. On the UI thread, a true result makes the
 * list adapter refresh.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask7 extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Must be assigned before execute(), because doInBackground reads it without a null check.
	 */
	Radio102496 radio;
	
	@Override
	protected final Object doInBackground(final Object... arg) {
		boolean found = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean extAvail = FileUtils.isExternalStorageAvailable();
			boolean extWritable = FileUtils.isExternalStorageWritable();
			int count;
			int i;
			
			if (radio.audioService != null) {
				// The current item counts only when the service plays this same playlist;
				// otherwise AudioItem.empty() stands in for it.
				boolean currentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem currentItem;
				if (currentPlaylist) {
					currentItem = radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				
				count = radio.playlist.size();
				for (i = 0; i < count; i++) {
					// Cancellation is checked once per item, so a cancelled run stops partway
					// through the list.
					if (isCancelled()) {
						break;
					}
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String dataSource = item.getUri();
						final boolean isCurrent = AudioItem.isSame(item, currentItem);
						if (radio.audioCacheService.contains(dataSource)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(dataSource);
							// A cached flag is cleared when external storage is unavailable or
							// radio.isCached returns false for the URI.
							if (cacheItem.isCached() && (!extAvail || !radio.isCached(dataSource))) {
								radio.audioCacheService.setCached(dataSource, false);
								found = true;
							}
							CacheState cacheState = cacheItem.getState();
							// A queued item is downloaded only if storage is writable, the item is
							// downloadable and it is not a live stream.
							if (extWritable && cacheState == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getType().isLiveStream()) {
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								//Item is marked as playing but is not the current one.
								if (!currentPlaylist || !isCurrent) {
									radio.audioCacheService.setStatus(dataSource, CacheState.STOPPED);
									found = true;
								}
							}
						}
						// This runs after the stale-state reset, so the current item ends with the
						// live state. For example, a current item left at PLAYING while the
						// service streams becomes STREAMING.
						if (currentPlaylist && isCurrent) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(dataSource, CacheState.STREAMING);
									found = true;
								} else {
									radio.audioCacheService.setStatus(dataSource, CacheState.PLAYING);
									found = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(dataSource, CacheState.PAUSED);
								found = true;
							}
						}
					}
				}
			} else {
				// With no playback service, only the cached flags are checked and playback states
				// are left as they are.
				count = radio.playlist.size();
				for (i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String dataSource = item.getUri();
						if (radio.audioCacheService.contains(dataSource)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(dataSource);
							if (cacheItem.isCached() && (!extAvail || !radio.isCached(dataSource))) {
								radio.audioCacheService.setCached(dataSource, false);
								found = true;
							}
						}
					}
				}
			}
		} else {
			found = false;
		}
		// Setting a status counts as a change even when the value is unchanged, so a playing
		// current item always yields true.
		return Boolean.valueOf(found);
	}
	
	@Override
	protected final void onCancelled() {
		;
	}
	
	@Override
	protected final void onPostExecute(Object arg) {
		// The cast holds because doInBackground always returns a Boolean.
		boolean found = ((Boolean) arg).booleanValue();
		if (!isCancelled() && found) {
			ListAdapter adapter = radio.getListAdapter();
			if (adapter != null) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}
}
