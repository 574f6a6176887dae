/*
 * Broadcast receiver that Radio102505 registers for the ringtone service's RINGTONE_SET and ERROR
 * actions. It keeps its activity in owner, and onReceive compares the incoming action with those
 * two names.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102505$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio102505 owner;

    public Radio102505$SetRingtoneReceiver(Radio102505 activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
        }

    }

}
