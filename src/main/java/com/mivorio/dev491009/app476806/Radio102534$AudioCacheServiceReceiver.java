/*
 * Broadcast receiver that holds a reference to the radio activity; each broadcast only copies that
 * reference into a local variable.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102534$AudioCacheServiceReceiver
    extends BroadcastReceiver {

    Radio102534 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio102534 radio = activity;
    }

}
