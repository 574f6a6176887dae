/*
 * Receives the ringtone-set and ringtone-error broadcasts that the radio screen registers it for
 * in onStart, keeping the screen passed to its constructor; it reads each broadcast's action and
 * leaves the screen unchanged.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102540$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102540 activity;

    public Radio102540$SetRingtoneReceiver(Radio102540 radio102540) {
        this.activity = radio102540;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
        }
    }
}
