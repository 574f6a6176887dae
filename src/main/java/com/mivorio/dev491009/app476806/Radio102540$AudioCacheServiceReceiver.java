package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onStart registers the audio, ringtone and playlist receivers, not this one.
 */
public class Radio102540$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102540 activity;

    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling on this screen
    }
}
