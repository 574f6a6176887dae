/*
 * Binds the Radio102509 activity to the audio cache service. On connect it stores the service
 * taken from the binder, sets cacheBinding and asks the service to load its records from the named
 * cache file.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection2
    implements ServiceConnection
{

    final Radio102509 radio;

    RadioCacheServiceConnection2(Radio102509 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // The binder must be a ServiceBinder whose owner is an AudioCacheService, or these casts
        // throw ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getOwner();
        radio.cacheBinding = true;
        AudioCacheService cacheService = radio.audioCacheService;
        cacheService.requestLoad("Radio102509_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // Clears cacheBinding and the activity's cache state; the audioCacheService field itself is
        // left as it is.
        radio.cacheBinding = false;
        radio.ringtoneTask = null;
    }
}
