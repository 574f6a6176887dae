/*
 * On connect, takes the AudioCacheService from the ServiceBinder's owner, marks it bound and asks
 * it to load the panel's cache file. On disconnect, clears the bound flag and pendingFetch.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {

	CacheServiceConnection9(Radio102558 panel) {
		radio = panel;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The casts assume a ServiceBinder owned by an AudioCacheService; any other binder throws
		// ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
		radio.cacheBound = true;

		// Starting cache loading
		radio.audioCacheService.requestLoad("Radio102558_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.pendingFetch = null;
	}

	final Radio102558 radio;
}
