package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this screen to the audio cache service and loads this screen's own cache file once
 * connected.
 */
final class RadioCacheServiceConnection implements ServiceConnection {

    final Radio102567 radio;

    RadioCacheServiceConnection(Radio102567 radio) {
        this.radio = radio;
    }

    // Called when the connection with the service is established
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Throws ClassCastException unless the binder is a ServiceBinder owned by an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestLoad("Radio102567_cache.dat");
    }

    // Called when the connection with the service disconnects unexpectedly
    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.cacheServiceBound = false;
        radio.playlistLoader = null;
    }
}
