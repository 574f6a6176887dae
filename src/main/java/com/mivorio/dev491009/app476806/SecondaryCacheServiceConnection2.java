/*
 * Links Radio102569 to the audio cache service. On connect, it stores the service, sets cacheFlag
 * and asks it to load "Radio102569_cache.dat". On disconnect, it clears cacheFlag and calls
 * Radio102569.clearPendingLoader, and the audioCacheService reference is kept.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Initializes download cache.
 */
final class SecondaryCacheServiceConnection2 implements ServiceConnection {
    final Radio102569 radio;

    SecondaryCacheServiceConnection2(Radio102569 radio2) {
        this.radio = radio2;
    }

    public final void onServiceConnected(ComponentName className, IBinder binderData) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binderData).getOwner();
        this.radio.cacheFlag = true;
        // The load is requested after cacheFlag is set, so code that checks the flag sees the
        // service as available while it loads.
        this.radio.audioCacheService.requestLoad("Radio102569_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheFlag = false;
        Radio102569.clearPendingLoader(this.radio);
    }
}
