package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the cache service, marks it bound and asks it to load its saved state from a
 * fixed file name. On disconnect, clears the bound flag and drops the playlist loader.
 */
final class Radio102517CacheServiceConnection implements ServiceConnection {
	final Radio102517 radio;

	Radio102517CacheServiceConnection(final Radio102517 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getOwner();
		radio.serviceBound = true;

		radio.audioCacheService.requestLoad("Radio102517_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
		radio.playlistLoader = null;
	}
}
