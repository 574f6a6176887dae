/*
 * Attaches the audio cache service to Radio102515, loads its cache file on connect, and clears the
 * ringtone task on disconnect.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18
	implements ServiceConnection
{

	final Radio102515 radio;

	CacheServiceConnection18(Radio102515 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName cname, IBinder binder)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getOwner();
		radio.audioBound = true;
		// The load is requested right after binding, under a file name tied to this screen.
		radio.audioCacheService.requestLoad("Radio102515_cache.dat");
		Radio102515.supportsCaching();
	}

	@Override
	public final void onServiceDisconnected(ComponentName cname)
	{
		radio.audioBound = false;
		// Disconnect drops the ringtone task together with the bound flag.
		Radio102515.clearSetRingtoneTask(radio);
		Radio102515.supportsCaching();
	}
}
