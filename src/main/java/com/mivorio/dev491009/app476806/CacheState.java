/*
 * Eleven states. NONE is the default of a new CacheItem, and READY is the state a deleted file's
 * entry returns to.
 */
package com.mivorio.dev491009.app476806;

/**
 * State of one cache entry. The download states are set by AudioCacheService and its
 * FileDownloaderReceiver; the playback states by the screens' cache tasks. The names travel in
 * broadcasts (EXTRA_STATUS) and in the saved cache file, so they must stay stable.
 */
public enum CacheState {
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	READY,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
