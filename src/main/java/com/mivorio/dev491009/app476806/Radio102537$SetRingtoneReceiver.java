/*
 * Broadcast receiver that the radio activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions and unregisters in onStop; it keeps the activity passed to its
 * constructor.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//---------------------
// SetRingtoneReceiver
//---------------------
public class Radio102537$SetRingtoneReceiver extends BroadcastReceiver {

    // Fields
    final Radio102537 activity;

    // Methods
    public Radio102537$SetRingtoneReceiver(Radio102537 radio102537)
    {
        super();
        activity = radio102537;
    }

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(s))
        {
            "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(s);
        }
    }
}
