/*
 * Links Radio102568 to the audio cache service. On connect, it keeps the service from the binder,
 * sets serviceReady and asks the service to load "Radio102568_cache.dat". On disconnect, it clears
 * serviceReady and drops trackInfoFetcher, while the cacheService reference is kept.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Initializes download cache.
 */
final class CacheServiceConnection10 implements ServiceConnection {
    final Radio102568 radio;

    CacheServiceConnection10(Radio102568 radio2) {
        this.radio = radio2;
    }

    public final void onServiceConnected(ComponentName className, IBinder binderData) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) binderData).getOwner();
        this.radio.serviceReady = true;
        // The load is requested only after serviceReady is set, so code that checks the flag can
        // see a load in progress.
        this.radio.cacheService.requestLoad("Radio102568_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceReady = false;
        this.radio.trackInfoFetcher = null;
    }
}
