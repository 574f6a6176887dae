/*
 * Stores the cache service when its bind completes and raises serviceActive. It then asks the
 * service to load this screen's cache file. A disconnect undoes both steps.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioCacheService: keeps the service and has it load this screen's cache file.
 */
final class Radio102546CacheServiceConnection implements ServiceConnection {
	final Radio102546 activity;

	Radio102546CacheServiceConnection(Radio102546 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
		activity.serviceActive = true;
		// The load is requested on every connect, including a reconnect after a drop, so a fresh
		// service instance also gets the file.
		activity.audioCacheService.requestLoad("Radio102546_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The flag is cleared before the service is dropped.
		activity.serviceActive = false;
		activity.audioCacheService = null;
	}
}
