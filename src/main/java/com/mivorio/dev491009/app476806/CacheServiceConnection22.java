/*
 * Connects a Radio102524 screen to the audio cache service. On connect it stores the service, sets
 * serviceBound and asks it to load "Radio102524_cache.dat". On disconnect it clears serviceBound
 * and drops playlistTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
    final Radio102524 radio;

    CacheServiceConnection22(Radio102524 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        radio.serviceBound = true;
        radio.audioCacheService.requestLoad("Radio102524_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
        radio.playlistTask = null;
    }
}
