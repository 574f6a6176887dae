/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; onReceive reads the action and leaves the
 * screen unchanged.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102559$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102559 activity;

    public Radio102559$SetRingtoneReceiver(Radio102559 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
        }
    }
}
