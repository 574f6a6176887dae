/*
 * On connect, takes the cache service from the binder, marks it ready and asks it to load this
 * activity's cache file. On disconnect, clears readiness and drops the pending playlist task.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102560CacheConnection
  implements ServiceConnection
{
  final Radio102560 radio;

  Radio102560CacheConnection(Radio102560 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getOwner());
    radio.serviceReady = true;
    // Called only after the service reference and the ready flag are set.
    radio.audioCacheService.requestLoad("Radio102560_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceReady = false;
    radio.pendingPlaylistTask = null;
  }
}
