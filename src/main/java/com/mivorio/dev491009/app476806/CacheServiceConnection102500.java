/*
 * Connects a Radio102500 screen to the audio cache service and, on every connect, asks that
 * service to load the file Radio102500_cache.dat.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection102500 implements ServiceConnection
{
    final Radio102500 radio;

    CacheServiceConnection102500(final Radio102500 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName className, 
            final IBinder service)
    {
        // Both casts assume the binder is a ServiceBinder owned by an AudioCacheService; any other
        // binder throws ClassCastException.
        radio.audioCacheService = 
            (AudioCacheService)((ServiceBinder)service).getOwner();
        radio.cacheBound = true;
        radio.audioCacheService.requestLoad("Radio102500_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // The screen's cache state is cleared once the service is gone.
        radio.cacheBound = false;
        radio.pendingLoad = null;
    }
}
