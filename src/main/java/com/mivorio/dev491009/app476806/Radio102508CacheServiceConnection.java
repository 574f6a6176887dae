/*
 * On connect the service is stored and playerReady is set before the cache load is requested. On
 * disconnect playerReady drops and task is set to null, while audioCacheService keeps its last
 * value.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio102508 to the audio cache service and has it load this screen's cache file.
 */
final class Radio102508CacheServiceConnection
    implements ServiceConnection
{

    final Radio102508 radio;

    Radio102508CacheServiceConnection(Radio102508 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getOwner();
        radio.playerReady = true;
        // The file name is fixed per screen class.
        radio.audioCacheService.requestLoad("Radio102508_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.playerReady = false;
        radio.task = null;
    }
}
