/*
 * Keeps the activity's cache service reference in step with the binding: on connect it is taken
 * from the binder's owner, marked bound, and asked to load the cache file; on disconnect the flag
 * drops and loadingTask is cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17
  implements ServiceConnection
{
  final Radio102514 radio;

  CacheServiceConnection17(Radio102514 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder whose owner is an AudioCacheService, or the casts throw.
    this.radio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getOwner());
    this.radio.serviceBound2 = true;
    this.radio.cacheService.requestLoad("Radio102514_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceBound2 = false;
    this.radio.loadingTask = null;
  }
}
