/*
 * Callback that attaches a Radio102504 to its audio cache service, marking the cache ready on
 * connect and clearing that flag and the background task on disconnect.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio102504 to the audio cache service and has it load this screen's cache file.
 */
final class Radio102504CacheConnection implements ServiceConnection
{
	final Radio102504 radio;
	Radio102504CacheConnection(Radio102504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder owned by an AudioCacheService, or these casts throw
		// ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
		radio.cacheReady = true;
		// The load is requested only after cacheReady is set.
		radio.audioCacheService.requestLoad("Radio102504_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		radio.cacheReady = false;
		radio.backgroundTask = null;
	}
}
