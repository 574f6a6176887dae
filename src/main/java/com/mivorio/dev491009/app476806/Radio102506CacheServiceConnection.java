/*
 * On connect, takes the AudioCacheService from the binder, sets ringtoneInProgress and requests a
 * load of Radio102506_cache.dat.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102506CacheServiceConnection implements ServiceConnection {
    final Radio102506 radio;

    Radio102506CacheServiceConnection(Radio102506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service) {
        // The binder must be a ServiceBinder owned by an AudioCacheService, or these casts throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getOwner();
        radio.ringtoneInProgress = true;
        radio.audioCacheService.requestLoad("Radio102506_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        // Disconnecting also clears the screen's cache state.
        radio.ringtoneInProgress = false;
        // Runs after the flag is cleared, on every disconnect.
        Radio102506.clearInfoLoader(radio);
    }
}
