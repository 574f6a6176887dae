/*
 * Takes the result of one CacheFileTask run for a cached uri and updates AudioCacheService for
 * that uri.
 */
package com.mivorio.dev491009.app476806;

/**
 * Finishes AudioCacheService.deleteCached once CacheFileTask has run: a deleted file leaves the
 * entry uncached and READY, as when the file was already gone.
 */
class CacheFileCallback {
	final AudioCacheService service;
	final String fromUri;
	final String path;

	CacheFileCallback(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	/**
	 * On failure the entry's cached flag and state stay as they were. Only an error message naming
	 * the path is broadcast.
	 */
	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setCached(fromUri, false);
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, path);
		} else {
			service.broadcastErrorMessage(fromUri, "Unable to delete " + path);
		}
	}
}
