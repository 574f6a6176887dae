/*
 * Receives the set-ringtone service's success and error broadcasts for the activity; both branches
 * are empty, so neither outcome changes any state or view.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102521$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102521 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    public Radio102521$SetRingtoneReceiver(Radio102521 r) {
        radio = r;
    }
}
