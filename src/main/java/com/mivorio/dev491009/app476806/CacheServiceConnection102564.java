package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the cache service and asks it to load its cache from a fixed file name.
 */
final class CacheServiceConnection102564 implements ServiceConnection {
	final Radio102564 radio;

	CacheServiceConnection102564(final Radio102564 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder rawBinder) {
		/*
		 * This is called when the connection with the service has been
		 * established, giving us the service object we can use to interact with
		 * the service. Because we have bound to a explicit service that we know
		 * is running in our own process, we can cast its IBinder to a concrete
		 * class and directly access it.
		 */
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) rawBinder).getOwner();
		radio.serviceBound = true;

		// Attempt to load the cache
		radio.audioCacheService.requestLoad("Radio102564_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		radio.serviceBound = false;
		// Runs after serviceBound has already been cleared.
		radio.playlistTask = null;
	}

}
