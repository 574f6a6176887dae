package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for broadcasts from the audio cache service
public class Radio102545$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102545 activity;

    /**
     * Reads the activity field and calls usesAudioCache. No state or view changes.
     */
    public void onReceive(Context context, Intent intent) {
        Radio102545 radio102545 = this.activity;
        Radio102545.usesAudioCache();
    }
}
