/*
 * Lets callers query and update the cache entry of a track by its source uri, and register a
 * single listener. Each entry pairs a file path with cached, status and progress values.
 */
package com.mivorio.dev491009.app476806;

/**
 * Cache entries keyed by the track's source uri. AudioCacheMap holds them and AudioCacheService
 * delegates to its map.
 */
public interface PlaylistLoader {
	boolean contains(String uri);
	boolean isCached(String uri);
	CacheState getStatus(String uri);
	String getFilePath(String uri);
	/** The uri whose entry has this file path, or an empty string. */
	String getSourceUrl(String filePath);
	/** A path in the cache folder for the uri's file; nothing is stored. */
	String createFilePath(String uri);
	String getCacheDirectory();
	/** The entry, or CacheItem.empty() when there is none. */
	CacheItem getItem(String uri);
	/** The setters add an entry for an unknown uri. */
	void setCached(String uri, boolean cached);
	void setStatus(String uri, CacheState status);
	void setFilePath(String uri, String path);
	void setProgress(String uri, int value);
	/**
	 * Sets progress and status together in one call, for an update that changes both.
	 */
	void setProgressStatus(String uri, int value, CacheState status);
	void setListener(CacheListener listener);
}
