/*
 * Broadcast receiver tied to the radio list activity whose onReceive ignores every intent it gets.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102565$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102565 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
