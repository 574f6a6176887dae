package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load the cache file with this fixed name.
 */
final class Radio102557CacheServiceConnection implements ServiceConnection {
    final Radio102557 radio;
    Radio102557CacheServiceConnection(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        this.radio.cacheBound = true;
        this.radio.audioCacheService.requestLoad("Radio102557_cache.dat");
        Radio102557.getPlaylistFileName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheBound = false;
        // Dropping the binding clears both the bound flag and the stored reference.
        Radio102557.clearCacheBinding(this.radio);
        Radio102557.getPlaylistFileName();
    }
}
