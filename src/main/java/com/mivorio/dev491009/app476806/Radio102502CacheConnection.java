/*
 * Binds Radio102502 to the audio cache service: connecting stores the service, marks it bound and
 * asks it to load this screen's own cache file, while disconnecting clears the flag and the
 * playlist loader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102502CacheConnection implements ServiceConnection {

    final Radio102502 radio;

    Radio102502CacheConnection(Radio102502 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        radio.cacheBound = true;
        // The load is requested only after the service reference and flag are set.
        radio.audioCacheService.requestLoad("Radio102502_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        Radio102502.clearPlaylistLoader(radio);
    }
}
