/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio102544, which
 * registers it in onStart and unregisters it in onStop; onReceive compares the action but changes
 * no state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102544$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio102544 activity;

    public Radio102544$SetRingtoneReceiver(Radio102544 inActivity) {
        activity = inActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
        }
    }
}
