/*
 * On binding to the cache service, keeps it on the screen, sets serviceFlag and asks it to load
 * Radio102537_cache.dat; on disconnect, the flag and the reference are both cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102537CacheConnection implements ServiceConnection {
    final Radio102537 radio;
    
    Radio102537CacheConnection(Radio102537 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getOwner();
        this.radio.serviceFlag = true;
        // The load is requested right after binding, so the cache contents come from this screen's
        // own file.
        this.radio.audioCacheService.requestLoad("Radio102537_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the service is dropped.
        this.radio.serviceFlag = false;
        this.radio.audioCacheService = null;
    }
}
