/*
 * Handles any broadcast it receives by calling Radio102521.usesAudioCache(), a static method that
 * only returns false, so receiving a broadcast changes no state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102521$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102521 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio102521.usesAudioCache();
    }
}
