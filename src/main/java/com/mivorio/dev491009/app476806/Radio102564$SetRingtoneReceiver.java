/*
 * A receiver built with the list activity that tells the ringtone service's success broadcast
 * apart from its error broadcast by action. Both branches are empty, so neither broadcast changes
 * the activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102564$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio102564 activity;

    public Radio102564$SetRingtoneReceiver(Radio102564 in_radio){
        super();
        activity = in_radio;
    }


@Override
 public void onReceive(Context context, Intent intent)
 {
     String action = intent.getAction();
     if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action))
     {
     }
     else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action))
     {
     }
 }
 }
