/*
 * Connects a Radio102510 activity to the AudioCacheService. On connect it stores the service taken
 * from the binder's owner, sets serviceStarted and asks the service to load the named cache file.
 * On disconnect it clears serviceStarted and drops the playlistLoadTask reference.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102510CacheConnection implements ServiceConnection {
    final Radio102510 radio;

    Radio102510CacheConnection(Radio102510 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getOwner());
        this.radio.serviceStarted = true;
        this.radio.audioCacheService.requestLoad("Radio102510_cache.dat");
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceStarted = false;
        this.radio.playlistLoadTask = null;
        return;
    }
}
