/*
 * Passes cache status changes from the cache map on to AudioCacheService.
 */
package com.mivorio.dev491009.app476806;

/**
 * The service's listener on its cache map: each status change goes out as the service's
 * STATUS_CHANGE broadcast and on to a listener set on the service.
 */
class CacheMapListener implements CacheListener {
	final AudioCacheService service;

	CacheMapListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status) {
		service.broadcastStatusChange(uri, status);
		// The broadcast always goes first. The service's listener field is read at call time and
		// skipped while null.
		if (service.listener != null) service.listener.onStatusChanged(uri, status);
	}
}
