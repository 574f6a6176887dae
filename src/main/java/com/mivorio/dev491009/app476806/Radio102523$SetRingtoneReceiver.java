/*
 * Listens for the ringtone service's result broadcasts; both the success branch and the error
 * branch do nothing, so neither result changes the activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102523$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102523 radio;

    public Radio102523$SetRingtoneReceiver(Radio102523 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
            // nothing to do
        }
    }

}
