/*
 * Listens, for Radio102514, to the RINGTONE_SET and ERROR broadcasts of the service that
 * setAsSound starts; both branches are empty, so neither outcome changes the screen.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102514$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102514 activity;

    public Radio102514$SetRingtoneReceiver(Radio102514 activity) {
        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
