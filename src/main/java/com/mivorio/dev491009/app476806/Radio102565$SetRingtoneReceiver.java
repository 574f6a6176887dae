/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio list activity;
 * neither branch changes anything.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102565$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102565 activity;

    /**
     * Created and registered by the activity's onStart and unregistered in onStop.
     */
    public Radio102565$SetRingtoneReceiver(Radio102565 activity) {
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
