/*
 * Connects the Radio102529 owner to the audio cache service. On connect it stores the service,
 * marks it bound and asks it to load a named cache file; on disconnect it marks it unbound and
 * drops refreshTask.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24 implements ServiceConnection {
    final Radio102529 radio;
    CacheServiceConnection24(Radio102529 owner) {
        this.radio = owner;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, 
            IBinder service) {
        // The binder must be a ServiceBinder whose owner is an AudioCacheService, or the casts
        // throw ClassCastException.
        radio.audioCacheService = (AudioCacheService)  
            ((ServiceBinder) service).getOwner();
        radio.cacheBound = true;
        
        radio.audioCacheService.requestLoad("Radio102529_cache.dat");
        
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        
        radio.refreshTask = null;
    }
}
