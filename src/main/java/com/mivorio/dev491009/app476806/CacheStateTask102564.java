/*
 * Brings the cache service's per-track records in line with the activity's playlist and the audio
 * service's playback state on a background thread, then has the list adapter redraw if anything
 * changed. The radio field must be set before the task runs, because doInBackground reads it with
 * no null check. With the audio service bound, each item's cached flag is checked, queued
 * downloads restart, stale playing or streaming states are stopped, and the current item takes the
 * player's state. Without that service, only the cached flag is checked.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask102564 extends AsyncTask {
	Radio102564 radio;

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected final Object doInBackground(final Object[] params) {
		// Set each time a cache record is changed, so the adapter is redrawn only when something
		// actually changed.
		boolean sendRefresh = false;

		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean localized = FileUtils.isExternalStorageAvailable();
			final boolean cacheEnabled = FileUtils.isExternalStorageWritable();

			if (radio.audioService != null) {
				// The player counts as playing this list only when its playlist matches ours;
				// otherwise AudioItem.empty() is the comparison target instead of another list's
				// current track.
				final boolean isPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
				final AudioItem playingItem = (isPlaying) ? radio.audioService.getCurrentItem()
						: AudioItem.empty();

				// We've got the service and the playlist . . . update caches
				final int len = radio.playlist.size();
				AudioItem item;
				CacheState state;
				CacheItem cacheItem;
				String key;
				boolean isCurrent;
				for (int i = 0; i < len; ++i) {
					// Checked once per item, so a cancel ends the loop between items rather than
					// midway through one.
					if (isCancelled()) {
						break;
					}

					item = radio.playlist.getItem(i);
					if (item != null) {
						key = item.getUri();
						isCurrent = AudioItem.isSame(item, playingItem);

						if (radio.audioCacheService.contains(key)) {
							cacheItem = radio.audioCacheService.getItem(key);
							// The cached flag is cleared unless storage is available and the key
							// still has its cached file.
							if (cacheItem.isCached() && !(localized && radio.isCachedFile(key))) {
								sendRefresh = true;
								radio.audioCacheService.setCached(key, false);
							}

							// Make sure the item should still be in the cache.
							state = cacheItem.getState();
							// Queued items restart their download only while storage is writable
							// and the item is downloadable and not a live stream.
							if (cacheEnabled && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getType().isLiveStream()) {
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A record still marked playing or streaming is reset to STOPPED
								// once it is no longer the player's current item in this list, for
								// example after the player moves on to the next track.
								if (!isPlaying || !isCurrent) {
									sendRefresh = true;
									radio.audioCacheService.setStatus(key, CacheState.STOPPED);
								}
							}
						}

						// The current item's record is written from the player: STREAMING or
						// PLAYING while playing, PAUSED while paused, unchanged in any other
						// state; this runs even when the cache service had no record for the key.
						if (isPlaying && isCurrent) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									sendRefresh = true;
									radio.audioCacheService.setStatus(key, CacheState.STREAMING);
								} else {
									sendRefresh = true;
									radio.audioCacheService.setStatus(key, CacheState.PLAYING);
								}
							} else if (radio.audioService.isPaused()) {
								sendRefresh = true;
								radio.audioCacheService.setStatus(key, CacheState.PAUSED);
							}
						}
					}
				}
			} else {
				// We've got the playlist but not the service . . . just do
				// basic file syncing
				final int len = radio.playlist.size();
				AudioItem item;
				String key;
				// Same cached-flag check as above, with no playback-state updates because there is
				// no player to consult.
				for (int i = 0; i < len; ++i) {
					if (isCancelled()) {
						break;
					}

					item = radio.playlist.getItem(i);
					if (item != null) {
						key = item.getUri();

						if (radio.audioCacheService.contains(key)) {
							if (radio.audioCacheService.getItem(key).isCached()
									&& !(localized && radio.isCachedFile(key))) {
								radio.audioCacheService.setCached(key, false);
								sendRefresh = true;
							}
						}
					}
				}
			}
		}

		// Boxed because the raw AsyncTask passes its result to onPostExecute as an Object.
		return new Boolean(sendRefresh);
	}

	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final void onPostExecute(final Object result) {
		final boolean sendRefresh = ((Boolean) result).booleanValue();

		// No redraw after a cancel, or when no record changed; the adapter can be null if the list
		// has not been set up.
		if (!isCancelled() && sendRefresh) {
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
