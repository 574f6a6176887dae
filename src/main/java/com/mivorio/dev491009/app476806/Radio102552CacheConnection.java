/*
 * When the cache service connects, stores it on radio, sets cacheDownloading and asks it to load
 * "Radio102552_cache.dat"; a disconnect clears that flag and the cacheTask reference.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102552CacheConnection implements ServiceConnection {

    final Radio102552 radio;

    Radio102552CacheConnection(Radio102552 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose owner is an AudioCacheService, or these casts
        // throw ClassCastException.
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        this.radio.cacheDownloading = true;
        this.radio.cacheService.requestLoad("Radio102552_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheDownloading = false;
        this.radio.cacheTask = null;
    }
}
