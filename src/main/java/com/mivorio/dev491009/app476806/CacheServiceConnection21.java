/*
 * Tracks the binding of Radio102521 to the audio cache service. Connecting stores the service,
 * sets cacheBound and asks it to load this activity's cache file. Disconnecting clears cacheBound
 * and the playlist loader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21 implements ServiceConnection {
    final Radio102521 activity;

    CacheServiceConnection21(Radio102521 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) (((com.mivorio.dev491009.app476806.ServiceBinder) service).getOwner());
        activity.cacheBound = true;
        // requestLoad runs on every connection, including a reconnection after
        // onServiceDisconnected.
        activity.cacheService.requestLoad("Radio102521_cache.dat");
        Radio102521.usesAudioCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        // cacheService itself is not set to null, so callers rely on cacheBound.
        Radio102521.clearPlaylistLoader(activity);
        Radio102521.usesAudioCache();
    }
}
