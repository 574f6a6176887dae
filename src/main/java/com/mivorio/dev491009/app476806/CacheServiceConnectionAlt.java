/*
 * Tracks the cache service binding. On connect it takes the AudioCacheService from the binder,
 * sets serviceStarted and requests a load under the fixed name Radio102551_cache.dat. On
 * disconnect it clears both.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
    private final Radio102551 radio;

    CacheServiceConnectionAlt(Radio102551 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder owned by an AudioCacheService, or the cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        radio.serviceStarted = true;
        radio.audioCacheService.requestLoad("Radio102551_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceStarted = false;
        // The flag is cleared before the service is dropped.
        radio.audioCacheService = null;
    }
}
