/*
 * Builds a CacheMapListener for the service that the given loader receiver belongs to.
 */
package com.mivorio.dev491009.app476806;

/**
 * The listener on a map the loader brought back; it reports like the one set in onCreate.
 */
class LoadListener extends CacheMapListener {
	LoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
