/*
 * Attaches the audio cache service to Radio102516 and requests its cache file on connect. On
 * disconnect it clears the bound flag and the background task.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionSecond
	implements ServiceConnection
{

	final Radio102516 radio;

	CacheServiceConnectionSecond(Radio102516 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName cname, IBinder binder)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getOwner();
		radio.bound = true;
		// Each screen loads its own named cache file, so the records kept by Radio102515 and
		// Radio102516 stay separate.
		radio.audioCacheService.requestLoad("Radio102516_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName cname)
	{
		radio.bound = false;
		// The background task reference is dropped along with the binding.
		radio.backgroundTask = null;
	}
}
