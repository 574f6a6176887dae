/*
 * Receives the ringtone service's success and error broadcasts for the Radio102536 activity and
 * matches both actions without acting on either. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102536$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102536 activity;
    
    public Radio102536$SetRingtoneReceiver(Radio102536 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown when the sound was set.
        } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported.
        }
    }
}
