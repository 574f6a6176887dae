/*
 * Binds the cache service for a Radio102497 screen. On connect, it takes the service from the
 * binder, sets serviceStarted and asks the service to load the named cache file. On disconnect, it
 * clears serviceStarted and syncTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
	private final Radio102497 radio;
	
	CacheServiceConnection14(final Radio102497 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName serviceName, IBinder baton) {
		// The cast throws ClassCastException unless the service's onBind returned a ServiceBinder.
		ServiceBinder binder = (ServiceBinder) baton;
		radio.cacheService = (AudioCacheService) binder.getOwner();
		radio.serviceStarted = true;
		
		radio.cacheService.requestLoad("Radio102497_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName serviceName) {
		radio.serviceStarted = false;
		radio.syncTask = null;
	}
}
