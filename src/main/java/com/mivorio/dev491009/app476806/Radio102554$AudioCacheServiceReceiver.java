/*
 * Broadcast receiver tied to a Radio102554 activity; onReceive reads the activity field into a
 * local and changes no state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102554$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102554 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio102554 descriptionActivity = this.activity;
    }
}
