/*
 * Binds the activity to the audio cache service. Connecting stores the service in ps, sets
 * psIsBound and at once asks it to load the fixed cache file; disconnecting clears both fields.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the cache service and has it load this activity's cache file.
 */
final class Radio102534CacheServiceConnection
    implements ServiceConnection
{
  private final Radio102534   radio;

  Radio102534CacheServiceConnection(Radio102534 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName component, IBinder service)
  {
    // The binder must be a ServiceBinder owned by an AudioCacheService, or the casts throw.
    radio.ps = (AudioCacheService) ((ServiceBinder) service).getOwner();
    radio.psIsBound = true;
    // The load is requested on every connect, not only the first.
    radio.ps.requestLoad("Radio102534_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName component)
  {
    radio.psIsBound = false;
    // ps is set to null here, so code using it after a disconnect must check for null.
    radio.ps = null;
  }
}
