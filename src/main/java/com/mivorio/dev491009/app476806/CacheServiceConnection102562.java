/*
 * Connects Radio102562 to AudioCacheService. On connect it stores the service, sets serviceBound
 * and starts loading this screen's cache file; on disconnect it clears the flag and currentTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the cache service and asks it to load its cache from a fixed file name.
 */
final class CacheServiceConnection102562 implements ServiceConnection {
	final Radio102562 radio;

	CacheServiceConnection102562(final Radio102562 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder rawBinder) {
		// The cast holds only for this app's ServiceBinder.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) rawBinder).getOwner();
		radio.serviceBound = true;
		// The file name is fixed per screen, so each station screen keeps a separate cache file.
		// requestLoad runs on every connection, so a rebind loads it again.
		radio.audioCacheService.requestLoad("Radio102562_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.serviceBound = false;
		radio.currentTask = null;
	}
}
