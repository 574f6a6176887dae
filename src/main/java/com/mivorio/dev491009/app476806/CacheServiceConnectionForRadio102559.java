/*
 * On connect, stores the AudioCacheService held as the binder's owner, sets cacheBound and asks it
 * to load this panel's cache file. On disconnect, clears cacheBound and loadTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionForRadio102559 implements ServiceConnection {

	CacheServiceConnectionForRadio102559(Radio102559 panel) {
		radio = panel;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The casts require a ServiceBinder whose owner is an AudioCacheService; anything else
		// throws ClassCastException.
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
		radio.cacheBound = true;

		// Starting cache loading
		radio.cacheService.requestLoad("Radio102559_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.loadTask = null;
	}

	final Radio102559 radio;
}
