/*
 * Stores the bound cache service on the Radio102513 screen, sets cacheConnected and asks it to
 * load entries from a data file named for this screen. On disconnection the flag and pendingAction
 * are cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection513 implements ServiceConnection {
    final Radio102513 radio;

    CacheServiceConnection513(Radio102513 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder owned by an AudioCacheService, or the cast throws.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        this.radio.cacheConnected = true;
        this.radio.audioCacheService.requestLoad("Radio102513_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheConnected = false;
        // pendingAction is discarded without being run.
        this.radio.pendingAction = null;
    }
}
