/*
 * On connect the binder's owner is stored and cacheServiceBound is set before the load is
 * requested. On disconnect the flag drops and playlistTask is set to null, while audioCacheService
 * keeps its last value.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio102505 to the audio cache service and has it load this screen's cache file.
 */
final class Radio102505CacheServiceConnection implements ServiceConnection {
    final Radio102505 radio;

    Radio102505CacheServiceConnection(Radio102505 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        radio.cacheServiceBound = true;
        // The file name is fixed per screen class.
        radio.audioCacheService.requestLoad("Radio102505_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.playlistTask = null;
    }
}
