/*
 * Connects Radio102571 to AudioCacheService and loads this screen's cache file on connect. Here
 * playerReady is the bound flag, and pendingRequest is dropped on disconnect.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the cache service and asks it to load its cache from a fixed file name.
 */
final class CacheServiceConnection102571 implements ServiceConnection {
	final Radio102571 radio;

	CacheServiceConnection102571(final Radio102571 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder rawBinder) {
		// The cast holds only for this app's ServiceBinder.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) rawBinder).getOwner();
		radio.playerReady = true;
		// The file name is fixed per screen, and requestLoad runs again on every rebind.
		radio.audioCacheService.requestLoad("Radio102571_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.playerReady = false;
		radio.pendingRequest = null;
	}
}
