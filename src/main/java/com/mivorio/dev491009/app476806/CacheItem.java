/*
 * Plain record of one cache entry; the cache code sets its package-visible fields directly.
 */
package com.mivorio.dev491009.app476806;

/**
 * One cache entry: where the track's file is, whether it is cached, its state and download
 * progress.
 */
public class CacheItem {
	/**
	 * One instance is returned by every empty() call, so writing to its fields would change the
	 * entry for all callers.
	 */
	private static final CacheItem EMPTY = new CacheItem();

	String filePath = "";
	boolean cached;
	CacheState status = CacheState.NONE;
	int progress;

	/** A shared entry for a uri not in the cache; not to be changed. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public boolean isCached() {
		return cached;
	}

	public CacheState getState() {
		return status;
	}
}
