/*
 * Binds a Radio102519 to the audio cache service: on connect it stores the service, sets
 * cacheServiceBound and requests its cache file; on disconnect it clears both flag and
 * loadingTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {

	final Radio102519 radio;

	CacheServiceConnectionB(Radio102519 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName component, IBinder service) {
		// A binder that isn't a ServiceBinder owned by an AudioCacheService makes these casts
		// throw ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
		radio.cacheServiceBound = true;
		radio.audioCacheService.requestLoad("Radio102519_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName component) {
		radio.cacheServiceBound = false;
		radio.loadingTask = null;
	}

}
