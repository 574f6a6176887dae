/*
 * Handles binding to the audio cache service for Radio102544. On connect it stores the service,
 * sets cacheBound and requests a load of Radio102544_cache.dat; on disconnect it clears the flag
 * and the service.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {

    final Radio102544 radio;

    SecondaryCacheServiceConnection(Radio102544 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder has to be a ServiceBinder owned by an AudioCacheService, otherwise the casts
        // throw ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        radio.cacheBound = true;
        radio.audioCacheService.requestLoad("Radio102544_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the service is dropped.
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
