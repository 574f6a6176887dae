/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of a Radio102535
 * screen; neither action changes anything on the screen.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102535$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio102535 radio;

    public Radio102535$SetRingtoneReceiver(Radio102535 parent) {
        super();
        this.radio = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action also falls through without effect.
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
