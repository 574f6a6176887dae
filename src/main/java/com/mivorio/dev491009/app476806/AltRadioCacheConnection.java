/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * hasPendingAction and asks the service to load the activity's own cache file. On disconnect it
 * clears that flag and drops backgroundTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltRadioCacheConnection implements ServiceConnection {
    final Radio102555 radio;

    AltRadioCacheConnection(final Radio102555 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
        // The binder must be a ServiceBinder whose owner is an AudioCacheService; otherwise these
        // casts throw ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        radio.hasPendingAction = true;
        radio.audioCacheService.requestLoad("Radio102555_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        radio.hasPendingAction = false;
        radio.backgroundTask = null;
    }
}
