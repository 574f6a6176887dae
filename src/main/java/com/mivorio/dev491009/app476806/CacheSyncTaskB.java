/*
 * Reconciles a Radio102518 playlist with the cache service's per-track records on a background
 * thread. For each item that has a record, it clears a cached flag whose file is gone or
 * unreadable, downloads queued non-local tracks when storage is writable, and sets STOPPED on
 * playing or streaming tracks that aren't current. The current track then takes STREAMING, PLAYING
 * or PAUSED from the audio service. The boolean result decides in onPostExecute whether the list
 * adapter is notified.
 */
package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskB extends AsyncTask<Object, Object, Boolean> {

	/**
	 * Dereferenced without a null check, so it must be assigned before execute().
	 */
	Radio102518 radio;

	@Override
	protected final Boolean doInBackground(Object[] params) {
		boolean changed = false;
		// With no playlist or cache service the task returns false at once and nothing is redrawn.
		if (radio.playlist == null || radio.audioCacheService == null) {
			if (radio.playlist != null) { }
			return new Boolean(changed);
		}
		boolean canRead = FileUtils.isExternalStorageAvailable();
		boolean canRemove = FileUtils.isExternalStorageWritable();
		if (radio.audioService != null) {
			boolean hasCurrent = radio.playlist.matches(radio.audioService.getPlaylist());
			// Only a matching service playlist yields a current item; otherwise hasCurrent is
			// false and no track counts as current.
			AudioItem current = hasCurrent ? radio.audioService.getCurrentItem() : AudioItem.empty();
			int count = radio.playlist.size();
			for (int i = 0; i < count && !isCancelled(); i++) {
				AudioItem item = radio.playlist.getItem(i);
				if (item == null)
					continue;
				String trackId = item.getUri();
				boolean isCurrent = AudioItem.isSame(item, current);
				if (radio.audioCacheService.contains(trackId)) {
					CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
					// The cached flag is dropped when external storage can't be read or isCached
					// reports no file for the URI.
					if (cacheItem.isCached() && (!canRead || !radio.isCached(trackId))) {
						radio.audioCacheService.setCached(trackId, false);
						changed = true;
					}
					CacheState state = cacheItem.getState();
					if (canRemove && state == CacheState.QUEUED) {
						// A queued track is downloaded when storage is writable, the item is
						// downloadable and its type isn't local.
						if (item.isDownloadable() && !item.getType().isLocal())
							radio.audioCacheService.download(item.getUri(), false, false);
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						// A track left in PLAYING or STREAMING becomes STOPPED unless it is the
						// current item of a matching playlist.
						if (!hasCurrent || !isCurrent) {
							radio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
							changed = true;
						}
					}
				}
				// Runs even for tracks without a cache record; a current track that is neither
				// playing nor paused keeps its state.
				if (hasCurrent && isCurrent) {
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
							changed = true;
						} else {
							radio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
							changed = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		} else {
			// No audio service means no current track, so only the cached-flag check runs.
			int count = radio.playlist.size();
			for (int i = 0; i < count && !isCancelled(); i++) {
				AudioItem item = radio.playlist.getItem(i);
				if (item == null)
					continue;
				String trackId = item.getUri();
				if (radio.audioCacheService.contains(trackId)) {
					CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
					if (cacheItem.isCached() && (!canRead || !radio.isCached(trackId))) {
						radio.audioCacheService.setCached(trackId, false);
						changed = true;
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if (isCancelled() || !result.booleanValue())
			return;
		// The cast throws ClassCastException for any adapter that isn't a BaseAdapter; null is
		// skipped.
		BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

}
