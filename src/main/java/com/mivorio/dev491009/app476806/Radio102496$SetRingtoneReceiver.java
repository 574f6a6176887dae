/*
 * Receives the ringtone service's success and error broadcasts for the Radio102496 activity. The
 * activity registers it in onStart and unregisters it in onStop. Both actions are matched here,
 * and neither changes the UI.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102496$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102496 radio;

    public Radio102496$SetRingtoneReceiver(Radio102496 activity) {
        super();
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
            // nothing to do
        }
    }
}
