/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio102545; onReceive
 * compares the action with both names and changes no state or view.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for broadcasts from the set ringtone service.
 */
public class Radio102545$SetRingtoneReceiver extends BroadcastReceiver {

    public Radio102545$SetRingtoneReceiver(Radio102545 radio102545) {
        activity = radio102545;
    }

    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET"
                .equals(s))
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR"
                    .equals(s);
    }

    final Radio102545 activity;
}
