package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this screen to the audio cache service and loads this screen's own cache file once
 * connected.
 */
final class RadioCacheConnection3 implements ServiceConnection {

    final Radio102565 radio;

    RadioCacheConnection3(Radio102565 radio) {
        this.radio = radio;
    }

    // Called when the connection with the service is established
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Throws ClassCastException unless the binder is a ServiceBinder owned by an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        radio.serviceBound = true;
        radio.audioCacheService.requestLoad("Radio102565_cache.dat");
    }

    // Called when the connection with the service disconnects unexpectedly
    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
        radio.pendingRingtoneTask = null;
    }
}
