/*
 * Connects Radio102498 to its AudioCacheService: on connect it takes the service from the binder's
 * owner, sets playbackActive and requests a load of a named cache file; on disconnect it clears
 * that flag and listHelper.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
	final Radio102498 radio;

	CacheServiceConnection15(final Radio102498 radio){
		this.radio = radio;
	}

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The casts need a ServiceBinder whose owner is an AudioCacheService; any other binder
		// throws ClassCastException.
		final Object svc = ((ServiceBinder)service).getOwner();

		radio.audioCacheService  = (AudioCacheService) svc;

		radio.playbackActive = true;

		radio.audioCacheService.requestLoad("Radio102498_cache.dat");

	}

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
		radio.playbackActive = false;

		// On disconnect the flag is cleared before the screen's cache state.
		radio.listHelper = null;

    }
}
