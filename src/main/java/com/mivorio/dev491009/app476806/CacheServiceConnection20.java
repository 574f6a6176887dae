/*
 * When the cache service connects, stores the AudioCacheService from the binder, marks the screen
 * as bound and asks the service to load its saved state. On disconnect it clears the bound flag
 * and the pending track request.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20
    implements ServiceConnection
{

    CacheServiceConnection20(Radio102520 radio102520)
    {
        radio = radio102520;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getOwner();
        radio.cacheBound = true;
        // The file name is fixed, so every connection loads the same cache file.
        radio.audioCacheService.requestLoad("Radio102520_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // On disconnect, cacheBound is cleared before trackRequest is dropped.
        radio.cacheBound = false;
        radio.trackRequest = null;
    }

    final Radio102520 radio;
}
