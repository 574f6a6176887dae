/*
 * Receives the ringtone service's success and error broadcasts for the list activity, which
 * registers this receiver in onStart and unregisters it in onStop. Neither outcome, nor any other
 * action, changes anything.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102541$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio102541 activity;

    public Radio102541$SetRingtoneReceiver(Radio102541 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // nothing to do
        }
        else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action))
        {
            // nothing to do
        }
    }
}
