/*
 * On connect, stores the cache service from the binder, sets progressInitialized and asks the
 * service to load this activity's cache file. On disconnect, clears that flag and drops
 * playlistLoader.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102561CacheConnection
  implements ServiceConnection
{
  final Radio102561 radio;

  Radio102561CacheConnection(Radio102561 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getOwner());
    radio.progressInitialized = true;
    // Requested only after the service field and the flag are set.
    radio.cacheService.requestLoad("Radio102561_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.progressInitialized = false;
    radio.playlistLoader = null;
  }
}
