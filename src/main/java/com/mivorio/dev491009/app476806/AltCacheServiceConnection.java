/*
 * Links Radio102496 to its AudioCacheService. On connect it takes the service from the
 * ServiceBinder's owner, sets restoredFlag and asks the service to load this screen's cache file.
 * On disconnect it clears both.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
implements ServiceConnection {
    final Radio102496 radio;

    AltCacheServiceConnection(Radio102496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Any binder that is not a ServiceBinder owned by an AudioCacheService throws
        // ClassCastException here.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getOwner();
        this.radio.restoredFlag = true;
        this.radio.audioCacheService.requestLoad("Radio102496_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.restoredFlag = false;
        // The flag is cleared before the service is dropped.
        this.radio.audioCacheService = null;
    }
}
