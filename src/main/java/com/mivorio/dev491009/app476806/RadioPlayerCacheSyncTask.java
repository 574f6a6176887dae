/*
 * On a background thread, brings the cache service's entries for the screen's playlist tracks into
 * line with storage and playback. It clears cached flags the screen no longer confirms and starts
 * downloads for queued remote tracks. When an audio service is present, it also moves stale
 * playing or streaming entries to STOPPED and records the current track's state. The Boolean
 * result tells onPostExecute whether to refresh the list adapter.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioPlayerCacheSyncTask extends AsyncTask<Object, Object, Object> {
	/**
	 * The constructor does not set this field, so it must be assigned before the task runs; both
	 * doInBackground and onPostExecute dereference it.
	 */
	Radio102538 screen;
	RadioPlayerCacheSyncTask() {
	}
	@Override protected final Object doInBackground(Object[] object) {
		boolean changed;
		// With no playlist or no cache service there is nothing to reconcile, and the result is
		// false.
		if (screen.playlist != null && screen.audioCacheService != null) {
			changed = false;
			boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
			boolean externalStorageWritable = FileUtils.isExternalStorageWritable();
			if (screen.audioService != null) {
				boolean playlistContainsTrack = screen.playlist.matches(screen.audioService.getPlaylist());
				// The service's current item is used only when the two playlists match; otherwise
				// each track is compared against AudioItem.empty().
				AudioItem currentAudioTrack = playlistContainsTrack ? screen.audioService.getCurrentItem() : AudioItem.empty();
				int playlistCount = screen.playlist.size();
				// Once the task is cancelled the loop stops, and the remaining tracks are left
				// untouched.
				for (int i = 0; i < playlistCount && !isCancelled(); i++) {
					AudioItem audioTrack = screen.playlist.getItem(i);
					if (audioTrack != null) {
						String trackUrl = audioTrack.getUri();
						boolean isCurrentTrack = AudioItem.isSame(audioTrack, currentAudioTrack);
						if (screen.audioCacheService.contains(trackUrl)) {
							CacheItem cacheItem = screen.audioCacheService.getItem(trackUrl);
							// Cached is cleared when storage is unavailable or isCached is false
							// for this URL.
							if ((cacheItem.isCached()) && !(externalStorageAvailable && screen.isCached(trackUrl))) {
								screen.audioCacheService.setCached(trackUrl, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// queued tracks are only downloaded while storage is writable
							if (externalStorageWritable && state == CacheState.QUEUED) {
								if (audioTrack.isDownloadable()) {
									if (!audioTrack.getType().isLocal()) {
										// Only downloadable tracks whose type is not local are
										// downloaded.
										screen.audioCacheService.download(audioTrack.getUri(), false, false);
									}
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry is reset to STOPPED unless it is
								// the service's current track in a matching playlist.
								if (!playlistContainsTrack || !isCurrentTrack) {
									screen.audioCacheService.setStatus(trackUrl, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						if (playlistContainsTrack && isCurrentTrack) {
							if (!(screen.audioService.isPlaying())) {
								// A service that is neither playing nor paused leaves the status
								// unchanged.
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
				// Without an audio service, only the cached flag is reconciled; play states and
				// downloads are left alone.
				int playlistCount = screen.playlist.size();
				for (int i = 0; i < playlistCount && !isCancelled(); i++) {
					AudioItem audioItem = screen.playlist.getItem(i);
					if (audioItem != null) {
						String trackUrl = audioItem.getUri();
						if (screen.audioCacheService.contains(trackUrl)) {
							CacheItem cacheItem = screen.audioCacheService.getItem(trackUrl);
							if (cacheItem.isCached() && !(externalStorageAvailable && screen.isCached(trackUrl))) {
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
		// A cancelled task, or a pass that changed nothing, skips the adapter refresh.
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
