/*
 * Connects Radio102507 to AudioCacheService and loads this screen's cache file on each connection.
 * On disconnect it clears serviceBound and pendingRequest.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio102507 to the audio cache service and has it load this screen's cache file.
 */
final class ExpandConnection implements ServiceConnection
{
	final Radio102507 radio;

	ExpandConnection(Radio102507 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The cast holds only for this app's ServiceBinder.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
		radio.serviceBound = true;
		radio.audioCacheService.requestLoad("Radio102507_cache.dat"); //$NON-NLS-1$
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
		radio.pendingRequest = null;
	}
}
