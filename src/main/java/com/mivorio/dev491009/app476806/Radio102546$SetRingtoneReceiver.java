/*
 * Receiver the activity registers in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; onReceive compares the action with both names but updates no views or fields.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102546$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Radio102546 activity;
  
  public Radio102546$SetRingtoneReceiver(Radio102546 paramRadio102546)
  {
    this.activity = paramRadio102546;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(str)) {
      "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(str);
    }
  }
}
