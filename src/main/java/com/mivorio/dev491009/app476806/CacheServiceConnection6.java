/*
 * Binds the radio screen to the audio cache service. On connect it takes the service from the
 * binder's owner, sets serviceFlag and asks the service to load its data file. On disconnect it
 * clears the flag and calls clearPlaylistLoader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Radio102545 radio;

    CacheServiceConnection6(Radio102545 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose owner is an AudioCacheService, or these casts
        // throw ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        this.radio.serviceFlag = true;
        this.radio.audioCacheService.requestLoad("Radio102545_cache.dat");
        Radio102545.usesAudioCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before clearPlaylistLoader runs.
        this.radio.serviceFlag = false;
        Radio102545.clearPlaylistLoader(this.radio);
        Radio102545.usesAudioCache();
    }
}
