/*
 * Listens for the ringtone service's success and error broadcasts; both branches are empty, so
 * neither result changes anything in the activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@code SetRingtoneReceiver} class enables {@link Radio102549} to
 * receive messages from the {@link SetRingtoneService}.
 */
public class Radio102549$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio102549 activity;
    
    /**
     * Stores the activity, which onStart passes in when it registers this receiver and onStop
     * later unregisters.
     */
    public Radio102549$SetRingtoneReceiver(Radio102549 activity) {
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
