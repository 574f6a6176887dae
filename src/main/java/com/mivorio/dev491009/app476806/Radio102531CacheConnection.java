/*
 * On connect, it takes the cache service from the binder, sets cacheBound and requests a load of
 * Radio102531_cache.dat. On disconnect, it clears cacheBound and playlistTask but keeps the
 * audioCacheService reference.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102531CacheConnection implements ServiceConnection {
    Radio102531CacheConnection(Radio102531 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        radio.cacheBound = true;
        radio.audioCacheService.requestLoad("Radio102531_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.playlistTask = null;
    }

    final Radio102531 radio;
}
