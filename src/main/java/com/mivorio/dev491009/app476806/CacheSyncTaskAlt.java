/*
 * Brings the audio cache service's records in line with the playlist and the playback service on a
 * worker thread, then asks the list adapter to redraw when something changed. doInBackground walks
 * every playlist item: it clears cached marks storage no longer supports, starts downloads for
 * queued remote items, sets outdated PLAYING or STREAMING records to STOPPED and records the live
 * state of the current item. The Boolean it returns is handed to onPostExecute on the UI thread.
 * radio has to be assigned before execution, because each step dereferences it.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {

	/**
	 * Used from the worker thread and from onPostExecute on the UI thread alike.
	 */
	Radio102498 radio;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean cacheChanged = (Boolean) result;

		// After cancellation the adapter is not notified even if records were changed; the
		// unboxing cannot hit null since both returns create a Boolean.
		if (!this.isCancelled() && cacheChanged) {
			final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean cacheChanged = false;
		String key;
		AudioItem item;
		CacheItem cacheItem;
		boolean remove;
		boolean isCurrentItem;
		boolean externalRemovable;
		boolean externalWritable;
		AudioItem currentItem;
		boolean activePlaylist;
		// A missing playlist or audio cache service means nothing to reconcile, so the result is
		// no change.
		if ((radio.playlist == null) || (radio.audioCacheService == null)) {
			return new Boolean(cacheChanged);
		}

		// Storage state is sampled once per pass so every item is judged against the same
		// snapshot.
		externalRemovable = FileUtils.isExternalStorageAvailable();
		externalWritable = FileUtils.isExternalStorageWritable();

		if (radio.audioService != null) {
			// If the service holds a different playlist, activePlaylist is false and currentItem
			// is the empty item, so the later state writes never run.
			activePlaylist = radio.playlist.matches(radio.audioService
					.getPlaylist());
			if (activePlaylist) {
				currentItem = radio.audioService.getCurrentItem();
			} else {
				currentItem = AudioItem.empty();
			}
			final int playlistLen = radio.playlist.size();
			// isCancelled is tested on each iteration, letting cancel end the scan between items.
			for (int i = 0; (i < playlistLen) && !this.isCancelled(); i++) {
				item = radio.playlist.getItem(i);
				if (item != null) {
					key = item.getUri();
					isCurrentItem = AudioItem.isSame(item, currentItem);
					if (radio.audioCacheService.contains(key)) {
						cacheItem = radio.audioCacheService.getItem(key);
						remove = false;
						// The cached mark is kept only if external storage is available and
						// radio.isCached confirms the key; with storage unavailable remove stays
						// true, the mark is cleared and the change is flagged.
						if (cacheItem.isCached()) {
							remove = true;
							if (externalRemovable
									&& radio.isCached(key)) {
								remove = false;
							}
							if (remove) {
								radio.audioCacheService.setCached(key, false);
								cacheChanged = true;
							}
						}

						final CacheState itemState = cacheItem.getState();
						// Only queued, downloadable, non-local items are sent to download, and
						// only while storage is writable.
						if (externalWritable && (itemState == CacheState.QUEUED)) {
							// start caching queued items that are not stored locally yet
							if (item.isDownloadable()) {
								if (!item.getType().isLocal()) {
									radio.audioCacheService.download(
											item.getUri(), false, false);
								}
							}
						} else {
							if ((itemState == CacheState.PLAYING)
									|| (itemState == CacheState.STREAMING)) {
								// PLAYING or STREAMING on anything but the current item of the
								// active playlist no longer reflects live playback, so the record
								// is set to STOPPED.
								if (!activePlaylist || !isCurrentItem) {
									radio.audioCacheService.setStatus(key,
											CacheState.STOPPED);
									cacheChanged = true;
								}
							}
						}
					}
					// Runs after the reset above and also for keys the cache service lacks, so the
					// current item ends as STREAMING, PLAYING or PAUSED; a stopped player leaves
					// its record alone.
					if (activePlaylist && isCurrentItem) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(key,
										CacheState.STREAMING);
								cacheChanged = true;
							} else {
								radio.audioCacheService.setStatus(key, CacheState.PLAYING);
								cacheChanged = true;
							}
						} else {
							if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(key, CacheState.PAUSED);
								cacheChanged = true;
							}
						}
					}
				}
			}
		} else {
			// Without a playback service only the cached marks are checked; playback states are
			// not touched.
			final int playlistLen = radio.playlist.size();
			for (int i = 0; (i < playlistLen) && !this.isCancelled(); i++) {
				item = radio.playlist.getItem(i);
				if (item != null) {
					key = item.getUri();
					if (radio.audioCacheService.contains(key)) {
						cacheItem = radio.audioCacheService.getItem(key);
						remove = false;
						if (cacheItem.isCached()) {
							remove = true;
							if (externalRemovable
									&& radio.isCached(key)) {
								remove = false;
							}
							if (remove) {
								radio.audioCacheService.setCached(key, false);
								cacheChanged = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(cacheChanged);
	}
}
