/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions. It keeps a reference to that activity and compares the incoming
 * action against both names.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102525$SetRingtoneReceiver extends BroadcastReceiver {

  final Radio102525 activity;

  public Radio102525$SetRingtoneReceiver(Radio102525 activity) {
    this.activity = activity;
  }

  /**
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    String intentAction = intent.getAction();
    if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
      "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(intentAction);
    }
  }

}
