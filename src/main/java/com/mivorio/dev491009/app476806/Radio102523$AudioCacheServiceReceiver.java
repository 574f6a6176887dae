/*
 * Broadcast receiver with an empty onReceive, so every broadcast delivered to it is dropped
 * without touching the activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102523$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102523 radio;

    @Override
    public void onReceive(Context arg0, Intent intent) {
    }

}
