/*
 * Links Radio102495 to its AudioCacheService. On connect it takes the service from the
 * ServiceBinder's owner, sets cacheServiceBound and requests a load of this screen's cache file;
 * disconnect clears the bound flag and cacheTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13
implements ServiceConnection {
    final Radio102495 radio;

    CacheServiceConnection13(Radio102495 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Any binder that is not a ServiceBinder owned by an AudioCacheService throws
        // ClassCastException here.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getOwner();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio102495_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheServiceBound = false;
        // The bound flag is cleared before the cache check is dropped.
        this.radio.cacheTask = null;
    }
}
