/*
 * Binds Radio102501 to the audio cache service: connecting stores the service, sets serviceReady
 * and requests its own cache file, while disconnecting clears the flag and drops the pending task.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection4 implements ServiceConnection {

    final Radio102501 radio;

    RadioCacheConnection4(Radio102501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        radio.serviceReady = true;
        radio.audioCacheService.requestLoad("Radio102501_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;
        radio.pendingTask = null;
    }
}
