/*
 * Broadcast receiver tied to the Radio102514 activity; onReceive only copies the activity field
 * into a local variable.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102514$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102514 activity;
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio102514 activity = this.activity;
    }

}
