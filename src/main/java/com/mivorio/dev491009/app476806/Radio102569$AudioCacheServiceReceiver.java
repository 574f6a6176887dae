/*
 * Broadcast receiver whose onReceive only calls Radio102569.usesAudioCache, which returns false,
 * so a delivery changes no state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102569$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio102569 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio102569.usesAudioCache();
    }
}
