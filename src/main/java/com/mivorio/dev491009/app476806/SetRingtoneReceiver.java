/*
 * Receives the ringtone service's result broadcasts for Radio102504; onReceive only compares the
 * action with the RINGTONE_SET and ERROR names and changes nothing in the activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102504 activity;

    public SetRingtoneReceiver(Radio102504 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
        }
    }
}
