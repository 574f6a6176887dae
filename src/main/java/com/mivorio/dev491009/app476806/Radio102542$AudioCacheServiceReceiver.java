package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its activity field is never assigned here, so it stays null.
 */
public class Radio102542$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102542 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
