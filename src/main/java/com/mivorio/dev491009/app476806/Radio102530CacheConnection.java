/*
 * Connects Radio102530 to the audio cache service. On connect it takes the service from the
 * binder, sets serviceReady and asks it to load Radio102530_cache.dat. On disconnect it clears
 * serviceReady, the service reference and trackInfoLoader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102530CacheConnection implements ServiceConnection {
    Radio102530CacheConnection(Radio102530 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        radio.serviceReady = true;
        radio.audioCacheService.requestLoad("Radio102530_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;
        radio.audioCacheService = null;
        radio.trackInfoLoader = null;
    }

    final Radio102530 radio;
}
