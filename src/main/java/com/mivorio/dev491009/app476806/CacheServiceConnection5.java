/*
 * Handles binding to the audio cache service for Radio102543. On connect it stores the service,
 * sets active and asks it to load entries from Radio102543_cache.dat; on disconnect it clears
 * both.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

    final Radio102543 radio;

    CacheServiceConnection5(Radio102543 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder owned by an AudioCacheService, or the casts throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        radio.active = true;
        radio.audioCacheService.requestLoad("Radio102543_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the service is dropped.
        radio.active = false;
        radio.audioCacheService = null;
    }
}
