package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Receives the results of setting an audio item as the ringtone,
* notification sound or alarm sound.
*/
public class Radio102498$SetRingtoneReceiver extends BroadcastReceiver {
final Radio102498 activity;

public Radio102498$SetRingtoneReceiver(Radio102498 activity) {
    this.activity = activity;
}

/**
 * Both outcomes are ignored, so a failed sound assignment shows the user nothing here.
 */
@Override
public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
        // Nothing to do
    } else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
        // Nothing to do
    }
}
}
