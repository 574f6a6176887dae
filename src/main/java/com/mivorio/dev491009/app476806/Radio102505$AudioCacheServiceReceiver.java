/*
 * Broadcast receiver that holds a Radio102505 activity in owner; onReceive reads that field when a
 * broadcast arrives.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102505$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio102505 owner;

    @Override
    public void onReceive(Context context, Intent intent) {

        Radio102505 activity = owner;
    }
}
