/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * cacheBound and asks the service to load this activity's cache file. On disconnect it clears
 * cacheBound and drops playlistLoader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection2 implements ServiceConnection {
    final Radio102554 radio;

    RadioCacheConnection2(final Radio102554 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
        // The casts need a ServiceBinder whose owner is an AudioCacheService; any other binder
        // throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        radio.cacheBound = true;
        radio.audioCacheService.requestLoad("Radio102554_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        radio.cacheBound = false;
        radio.playlistLoader = null;
    }
}
