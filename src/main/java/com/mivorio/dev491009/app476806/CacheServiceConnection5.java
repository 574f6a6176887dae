package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

    final Radio102543 radio;

    CacheServiceConnection5(Radio102543 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getOwner();
        radio.active = true;
        // The file name is tied to this class, so the other screen loads its own cache file.
        radio.audioCacheService.requestLoad("Radio102543_cache.dat");
        Radio102543.currentPlayMode();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // The cacheService reference is kept here. Only the flag and the unbound marker change.
        radio.active = false;
        Radio102543.markCacheUnbound(radio);
        Radio102543.currentPlayMode();
    }
}
