/*
 * Matches the ringtone service's success and error broadcast actions for the radio activity, but
 * takes no action on either one, so setting a sound gives no visible result here.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102547$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102547 radio;

    public Radio102547$SetRingtoneReceiver(Radio102547 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
