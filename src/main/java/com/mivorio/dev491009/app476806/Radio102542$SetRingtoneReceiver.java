/*
 * Listens for the ringtone service's result broadcasts on the activity's behalf between onStart
 * and onStop; it only compares the action and changes no activity state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102542$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102542 activity;

    public Radio102542$SetRingtoneReceiver(Radio102542 activity) {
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
