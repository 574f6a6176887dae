/*
 * Binds a Radio102518 to the audio cache service. On connect it stores the service taken from the
 * binder's owner, marks it ready and asks it to load the Radio102518 cache file; on disconnect it
 * undoes the ready state.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {

	final Radio102518 radio;

	CacheServiceConnection19(Radio102518 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName component, IBinder service) {
		// The binder must be a ServiceBinder whose owner is an AudioCacheService, or the casts
		// throw ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
		radio.cacheServiceReady = true;
		radio.audioCacheService.requestLoad("Radio102518_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName component) {
		// The ready flag is cleared before the cache check is dropped.
		radio.cacheServiceReady = false;
		radio.cacheTask = null;
	}

}
