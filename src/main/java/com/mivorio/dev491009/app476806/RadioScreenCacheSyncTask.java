/*
 * Runs in the background for the other radio screen and matches the cache service's entries for
 * its playlist tracks to storage and playback. It clears cached flags that isTrackCached no longer
 * confirms and downloads queued remote tracks. When an audio service is bound, it also resets
 * stale playing or streaming entries to STOPPED and records the current track's state. Its Boolean
 * result decides whether onPostExecute notifies the list adapter.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioScreenCacheSyncTask extends AsyncTask<Object, Object, Object> {
	/**
	 * The screen is not set by the constructor, so it must be assigned before execute, because
	 * both callbacks dereference it.
	 */
	Radio102537 screen;
	RadioScreenCacheSyncTask() {
	}
	@Override protected final Object doInBackground(Object[] object) {
		boolean changed;
		// A missing playlist or cache service means there is nothing to do, and the result is
		// false.
		if (screen.playlist != null && screen.audioCacheService != null) {
			changed = false;
			boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
			boolean externalStorageWritable = FileUtils.isExternalStorageWritable();
			if (screen.audioService != null) {
				boolean playlistContainsTrack = screen.playlist.matches(screen.audioService.getPlaylist());
				// When the screen's playlist does not match the service's, each track is compared
				// with AudioItem.empty() rather than the service's current item.
				AudioItem currentAudioTrack = playlistContainsTrack ? screen.audioService.getCurrentItem() : AudioItem.empty();
				int playlistCount = screen.playlist.size();
				// Cancellation ends the loop early, so tracks after that point are not examined.
				for (int i = 0; i < playlistCount && !isCancelled(); i++) {
					AudioItem audioTrack = screen.playlist.getItem(i);
					if (audioTrack != null) {
						String trackUrl = audioTrack.getUri();
						boolean isCurrentTrack = AudioItem.isSame(audioTrack, currentAudioTrack);
						if (screen.audioCacheService.contains(trackUrl)) {
							CacheItem cacheItem = screen.audioCacheService.getItem(trackUrl);
							// The cached flag is cleared when storage is unavailable or isTrackCached
							// reports false for this URL.
							if ((cacheItem.isCached()) && !(externalStorageAvailable && screen.isTrackCached(trackUrl))) {
								screen.audioCacheService.setCached(trackUrl, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// queued tracks are only downloaded while storage is writable
							if (externalStorageWritable && state == CacheState.QUEUED) {
								if (audioTrack.isDownloadable()) {
									if (!audioTrack.getType().isLocal()) {
										// Downloads happen only for tracks that are downloadable
										// and whose type is not local.
										screen.audioCacheService.download(audioTrack.getUri(), false, false);
									}
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// An entry still marked PLAYING or STREAMING becomes STOPPED
								// unless it is the current track of a matching playlist.
								if (!playlistContainsTrack || !isCurrentTrack) {
									screen.audioCacheService.setStatus(trackUrl, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						if (playlistContainsTrack && isCurrentTrack) {
							if (!(screen.audioService.isPlaying())) {
								// When the service is not playing, the status changes only if it
								// is paused.
								if (screen.audioService.isPaused()) {
									screen.audioCacheService.setStatus(trackUrl, CacheState.PAUSED);
									changed = true;
								}
							} else if (screen.audioService.isStreaming()) {
								screen.audioCacheService.setStatus(trackUrl, CacheState.STREAMING);
								changed = true;
							} else {
								screen.audioCacheService.setStatus(trackUrl, CacheState.PLAYING);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only stale cached flags are cleared.
				int playlistCount = screen.playlist.size();
				for (int i = 0; i < playlistCount && !isCancelled(); i++) {
					AudioItem audioItem = screen.playlist.getItem(i);
					if (audioItem != null) {
						String trackUrl = audioItem.getUri();
						if (screen.audioCacheService.contains(trackUrl)) {
							CacheItem cacheItem = screen.audioCacheService.getItem(trackUrl);
							if (cacheItem.isCached() && !(externalStorageAvailable && screen.isTrackCached(trackUrl))) {
								screen.audioCacheService.setCached(trackUrl, false);
								changed = true;
							}
						}
					}
				}
			}
		} else {
			changed = false;
		}
		return new Boolean(changed);
	}
	@Override protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// The adapter is notified only when the task was not cancelled and something changed.
		if (!(isCancelled()) && changed) {
			BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override protected final void onCancelled() {
	}
}
