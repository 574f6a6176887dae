/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while Radio102554 is
 * started; onReceive compares the action with both names and changes no activity state either way.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102554$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102554 activity;

    public Radio102554$SetRingtoneReceiver(Radio102554 radio102554) {
        super();
        activity = radio102554;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(
                action)) {
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(
                    action);
        }
    }
}
