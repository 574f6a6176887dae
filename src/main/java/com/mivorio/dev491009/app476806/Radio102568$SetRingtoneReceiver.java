/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity; both
 * branches are empty, so neither outcome changes the screen.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102568$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102568 activity;
  
	public Radio102568$SetRingtoneReceiver(Radio102568 radio) {
		activity = radio;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
            }
        }
}
