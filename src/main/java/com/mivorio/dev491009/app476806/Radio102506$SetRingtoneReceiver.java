/*
 * Receives the ringtone service's success and error broadcasts for the Radio102506 screen.
 * onReceive only compares the action with the two known names and changes no state or view.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102506$SetRingtoneReceiver extends BroadcastReceiver {
    // The enclosing activity.
    final Radio102506 activity;

    public Radio102506$SetRingtoneReceiver(Radio102506 radio) {
        super();
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
        }
    }
}
