/*
 * Tracks the cache service binding for Radio102535. On connect, the binder's owner is stored in
 * radio.cacheService, cacheBound is set, and a load of the activity's data file is requested. On
 * disconnect, both fields are reset.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102535CacheConnection
    implements ServiceConnection
{
  private final Radio102535   radio;

  /**
   * Constructor.
   * 
   * @param radioActivity
   *          The <code>Radio102535</code> having this connection
   */
  Radio102535CacheConnection(Radio102535 radioActivity)
  {
    this.radio = radioActivity;
  }

  @Override
  public final void onServiceConnected(ComponentName component, IBinder service)
  {
    // The casts assume a ServiceBinder whose owner is an AudioCacheService; any other binder
    // throws ClassCastException.
    final AudioCacheService cService = (AudioCacheService) ((ServiceBinder) service).getOwner();
    radio.cacheService = cService;
    radio.cacheBound = true;
    // The load is requested through the field only after it has been assigned.
    radio.cacheService.requestLoad("Radio102535_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName component)
  {
    radio.cacheBound = false;
    // The flag is cleared before the service is dropped.
    radio.cacheService = null;
  }
}
