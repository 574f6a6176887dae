/*
 * When the cache service binds, this stores it in the screen, marks the cache ready and asks the
 * service to load this screen's state file. On disconnect it clears the ready flag and drops
 * imageLoader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection2 implements ServiceConnection {
  final Radio102533 radio;

  AltCacheServiceConnection2(Radio102533 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder) {
      this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
      this.radio.cacheReady = true;
      // The file name is fixed for this screen class, so this screen loads its own cache state and
      // not that of the other screens.
      this.radio.audioCacheService.requestLoad("Radio102533_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
      this.radio.cacheReady = false;
      this.radio.imageLoader = null;
  }
}
