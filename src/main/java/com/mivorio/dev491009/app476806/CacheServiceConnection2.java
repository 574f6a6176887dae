/*
 * Links the screen to its audio cache service: on connect it stores the service taken from the
 * binder and marks it bound, and on disconnect it clears both.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio102538 screen;
	CacheServiceConnection2(Radio102538 activity) {
		screen = activity;
	}
	@Override public final void onServiceConnected(ComponentName name, IBinder binder) {
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		screen.audioCacheService = (AudioCacheService) serviceBinder.getOwner();
		screen.bound = true;
		// Right after binding, the service is asked to load the screen's cache file.
		screen.audioCacheService.requestLoad("Radio102538_cache.dat");
	}
	@Override public final void onServiceDisconnected(ComponentName name) {
		screen.bound = false;
		screen.audioCacheService = null;
	}
}
