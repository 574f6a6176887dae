package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs off the UI thread and reconciles cache records with the files on storage and with the
 * player's state. radio must be assigned before execute(). A true result redraws the list.
 */
final class Radio102505CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
	Radio102505 radio;

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean update = false;
		// Without a playlist or cache service there is nothing to check, so the list is left as it
		// is.
		if (radio.playlist == null || radio.audioCacheService == null) {
			return update;
		}

		boolean readable = FileUtils.isExternalStorageAvailable();
		boolean writable = FileUtils.isExternalStorageWritable();

		if (radio.audioService != null) {
			// Boolean indicating whether we have the same playlist loaded
			boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());

			// Current item
			AudioItem current = samePlaylist ?
					radio.audioService.getCurrentItem() :
					AudioItem.empty();

			// Iterate through the playlist and check status of all items
			int c = radio.playlist.size();
			// Checking isCancelled() on each pass lets a cancel stop the scan between items.
			for (int i=0; i<c && !isCancelled(); i++) {
				AudioItem ai = radio.playlist.getItem(i);
				if (ai != null) {
					String url = ai.getUri();

					boolean currentItem = AudioItem.isSame(ai, current);

					if (radio.audioCacheService.contains(url)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(url);

						// Check item is actually cached
						if (cacheItem.isCached() && (!readable || !radio.isCached(url))) {
							// A record marked cached is reset when storage can't be read or the
							// file is gone.
							radio.audioCacheService.setCached(url, false);
							update = true;
						}

						CacheState cacheState = cacheItem.getState();

						// Download any QUEUED items if we have storage available
						if (writable && cacheState == CacheState.QUEUED) {
							// Check for permission to stream/download
							if (ai.isDownloadable() && !ai.getType().isLiveStream()) {
								// Queued items stay queued while storage isn't writable. Live
								// streams and items without download permission are never fetched.
								radio.audioCacheService.download(ai.getUri(), false, false);
							}
						} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
								&& (!samePlaylist || !currentItem)) {
							// Item is marked as being played but it isn't
							radio.audioCacheService.setStatus(url, CacheState.STOPPED);
							update = true;
						}
					}

					// Only the service's current item in the same playlist gets a live state. A
					// service that is neither playing nor paused leaves the record alone.
					if (samePlaylist && currentItem) {
						// Set any currently playing items
						if (radio.audioService.isPlaying()) {
							// Playing...
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(url, CacheState.STREAMING);
								update = true;
							} else {
								radio.audioCacheService.setStatus(url, CacheState.PLAYING);
								update = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(url, CacheState.PAUSED);
							update = true;
						}
					}
				}
			}
		} else {
			// Iterate through the playlist and check status of all items
			int c = radio.playlist.size();
			// Without a playback service only the cached flags are checked. Play states stay as
			// they were.
			for (int i=0; i<c && !isCancelled(); i++) {
				AudioItem ai = radio.playlist.getItem(i);
				if (ai != null) {
					String url = ai.getUri();

					if (radio.audioCacheService.contains(url)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(url);

						// Check item is actually cached
						if (cacheItem.isCached() && (!readable || !radio.isCached(url))) {
							radio.audioCacheService.setCached(url, false);
							update = true;
						}
					}
				}
			}
		}
		return update;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread. The list is redrawn only when a record changed and the task
		// wasn't cancelled.
		if (!isCancelled() && result) {
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
