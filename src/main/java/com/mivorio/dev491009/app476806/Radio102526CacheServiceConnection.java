/*
 * Connects the cache service to the activity. The binder's owner becomes radio.audioCacheService,
 * serviceReady is set, and Radio102526_cache.dat is requested for loading. Disconnecting clears
 * serviceReady and playlistLoader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102526CacheServiceConnection implements ServiceConnection {
        final Radio102526 radio;

        Radio102526CacheServiceConnection(Radio102526 radio) {
            this.radio = radio;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ServiceBinder owned by an AudioCacheService; otherwise the cast
            // throws ClassCastException.
            ServiceBinder binder = (ServiceBinder) service;
            radio.audioCacheService = (AudioCacheService) binder.getOwner();
            radio.serviceReady = true;
            radio.audioCacheService.requestLoad("Radio102526_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            radio.serviceReady = false;
            radio.playlistLoader = null;
        }
    }
