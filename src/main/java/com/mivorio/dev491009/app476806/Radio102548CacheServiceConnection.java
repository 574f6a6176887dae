/*
 * Connecting stores the cache service taken from the binder's owner, sets serviceReady and asks
 * the service to load Radio102548_cache.dat.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102548CacheServiceConnection implements ServiceConnection {
   final Radio102548 radio;

   Radio102548CacheServiceConnection(Radio102548 radio) {
      this.radio = radio;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder is cast to ServiceBinder, so a service that returns any other binder fails here
      // with a ClassCastException.
      ServiceBinder binder = (ServiceBinder) service;
      this.radio.audioCacheService = (AudioCacheService) binder.getOwner();
      this.radio.serviceReady = true;
      this.radio.audioCacheService.requestLoad("Radio102548_cache.dat");
   }

   /**
    * Losing the service clears readiness and drops the service.
    */
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceReady = false;
      this.radio.audioCacheService = null;
   }
}
