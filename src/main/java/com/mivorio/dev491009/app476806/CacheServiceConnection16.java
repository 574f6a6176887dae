/*
 * Binding callbacks for the audio cache service: on connect the service is taken from the binder's
 * owner and stored on the radio, marked bound, and asked to load the radio's cache file; on
 * disconnect the bound flag and any pending load request are cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection
{
	final Radio102503 radio;
	CacheServiceConnection16(Radio102503 radio)
	{
		this.radio = radio;
	}
	
	// These methods are called on the UI thread.
	@Override
	public final void onServiceConnected( ComponentName className, IBinder service ) 
	{
		// Both casts assume the binder is a ServiceBinder owned by an AudioCacheService; any other
		// binder throws ClassCastException.
		radio.cacheService = (AudioCacheService) ( (ServiceBinder) service ).getOwner();
		radio.serviceBound = true;
		
		radio.cacheService.requestLoad("Radio102503_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected( ComponentName className )
	{
		radio.serviceBound = false;
		radio.pendingLoadRequest = null;
	}
	
}
