/*
 * On connect the binder's owner becomes cacheService, and cacheBound is set before the load
 * request. On disconnect cacheBound drops and playlistLoader is set to null, while cacheService
 * keeps its last value.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service. cacheBound follows whether it is connected.
 */
final class Radio102511CacheConnection implements ServiceConnection {
    final Radio102511 radio;

    Radio102511CacheConnection(Radio102511 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder owned by an AudioCacheService, or the casts throw
        // ClassCastException.
        this.radio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getOwner());
        this.radio.cacheBound = true;
        // Each activity loads its own cache file, named after its class.
        this.radio.cacheService.requestLoad("Radio102511_cache.dat");
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheBound = false;
        this.radio.playlistLoader = null;
        return;
    }
}
