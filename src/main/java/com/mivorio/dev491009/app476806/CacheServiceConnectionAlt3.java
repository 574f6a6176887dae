/*
 * Binds Radio102523 to the audio cache service. On connection it stores the service, sets
 * playerBound and requests loading of this activity's cache file. On disconnection it clears
 * playerBound and drops currentLoader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
    final Radio102523 activity;

    CacheServiceConnectionAlt3(Radio102523 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) (((com.mivorio.dev491009.app476806.ServiceBinder) service).getOwner());
        activity.playerBound = true;
        activity.audioCacheService.requestLoad("Radio102523_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService is left in place, so playerBound is the flag that shows the link is
        // down.
        activity.playerBound = false;
        activity.currentLoader = null;
    }
}
