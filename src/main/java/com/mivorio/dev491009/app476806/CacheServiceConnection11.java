/*
 * Hooks the cache service into the player screen. On connect it stores the service from the
 * binder, sets queryingTrackInfo and asks the service to load the fixed cache file. On disconnect
 * it clears that flag and calls clearPlaylistLoader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
   final Radio102570 radio;

   CacheServiceConnection11(final Radio102570 radio) { this.radio = radio; }

   @Override
   public final void onServiceConnected(final ComponentName name, final IBinder serviceHelper) {
      radio.audioCacheService = (AudioCacheService)((ServiceBinder)serviceHelper).getOwner();
      radio.queryingTrackInfo = true;
      radio.audioCacheService.requestLoad("Radio102570_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(final ComponentName name) {
	   radio.queryingTrackInfo = false;
	   Radio102570.clearPlaylistLoader(radio);
   }
}
