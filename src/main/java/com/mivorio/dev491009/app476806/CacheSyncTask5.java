/*
 * Runs in the background to match the panel's playlist against the audio cache service and report
 * whether the list must be redrawn. doInBackground walks each playlist item and drops the cached
 * flag on entries whose file is missing or whose external storage is unavailable. When a playback
 * service is present, it also starts queued downloads, stops stale playing entries and sets the
 * state of the current item. onPostExecute gets the boolean on the UI thread and notifies the list
 * adapter only if something changed and the task was not cancelled. The radio field must be set
 * before execute.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {

	@Override
	protected final void onCancelled() {
		// Nothing to do
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		// This is set by every cache change and returned, so the UI side redraws only when needed.
		boolean shouldRefresh = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			// Storage state is read once per pass, so every item is judged against the same
			// snapshot.
			final boolean extState = FileUtils.isExternalStorageAvailable();
			final boolean storageWritable = FileUtils.isExternalStorageWritable();

			if (radio.audioService != null) {
				// When the service holds a different playlist, items are compared against
				// AudioItem.empty() instead of the service's current item.
				final boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem currentItem = null;
				if (samePlaylist) {
					currentItem = radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}

				final int playlistItemCount = radio.playlist.size();
				for (int i = 0; i < playlistItemCount; i++) {
					// Cancellation is checked before each item, so a cancelled pass stops mid-list
					// and keeps the changes already made.
					if (this.isCancelled()) {
						break;
					}
					AudioItem playlistItem = radio.playlist.getItem(i);
					if (playlistItem != null) {
						final String itemId = playlistItem.getUri();
						boolean currentItemRef;
						currentItemRef = AudioItem.isSame(playlistItem, currentItem);

						// cache checks
						if (radio.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
							// drops cached entries that are no longer usable
							if (cacheItem.isCached()) {
								// A cached entry survives only if external storage is available
								// and its cached file exists; otherwise it is removed and a
								// redraw requested.
								boolean fine = false;
								if (extState) {
									if (radio.isTrackCached(itemId)) {
										fine = true;
									}
								}
								if (!fine) {
									radio.audioCacheService.setCached(itemId, false);
									shouldRefresh = true;
								}
							}
							// checking state
							final CacheState state = cacheItem.getState();
							// A queued entry downloads only if storage is writable, the item is
							// downloadable and its type is not local. Otherwise, an entry still
							// marked playing or streaming is stopped unless it is the service's
							// current item in the same playlist.
							if (storageWritable && state == CacheState.QUEUED) {
								if (playlistItem.isDownloadable() && !playlistItem.getType().isLocal()) {
									radio.audioCacheService.download(playlistItem.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!samePlaylist || !currentItemRef)) {
								// stopping previous
								radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
								shouldRefresh = true;
							}
						}

						// refreshes cache state (playing, streaming, paused)
						if (samePlaylist && currentItemRef) {
							// Streaming wins over playing when the service is playing, paused
							// gives PAUSED, and any other service state leaves the entry alone.
							// shouldRefresh is set even when the state was already the same.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									shouldRefresh = true;
								} else {
									radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									shouldRefresh = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
								shouldRefresh = true;
							}
						}
					}
				}
			} else {
				// Without a playback service, only the stale-cache check runs; no downloads start
				// and no play states change.
				final int playlistItemCount = radio.playlist.size();
				for (int i = 0; i < playlistItemCount; i++) {
					if (this.isCancelled()) {
						break;
					}
					AudioItem playlistItem = radio.playlist.getItem(i);
					if (playlistItem != null) {
						final String itemId = playlistItem.getUri();

						// cache checks
						if (radio.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
							// drops cached entries that are no longer usable
							if (cacheItem.isCached()) {
								boolean fine = false;
								if (extState) {
									if (radio.isTrackCached(itemId)) {
										fine = true;
									}
								}
								if (!fine) {
									radio.audioCacheService.setCached(itemId, false);
									shouldRefresh = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (radio.playlist != null) {
				AudioCacheService cacheService = radio.audioCacheService;
			}
		}
		return new Boolean(shouldRefresh);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// The cast relies on doInBackground always returning a Boolean.
		boolean shouldRefresh = ((Boolean) obj).booleanValue();
		if (!this.isCancelled()) {
			if (shouldRefresh) {
				// A null adapter skips the redraw.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	Radio102558 radio;
}
