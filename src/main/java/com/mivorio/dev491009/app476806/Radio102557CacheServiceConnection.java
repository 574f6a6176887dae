/*
 * Connects Radio102557 to its AudioCacheService. On connect it stores the service from the binder,
 * marks the activity bound and requests a load of Radio102557_cache.dat. On disconnect it clears
 * bound and drops playlistTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102557CacheServiceConnection implements ServiceConnection {
    final Radio102557 radio;
    Radio102557CacheServiceConnection(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        this.radio.bound = true;
        this.radio.cacheService.requestLoad("Radio102557_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.bound = false;
        this.radio.playlistTask = null;
    }
}
