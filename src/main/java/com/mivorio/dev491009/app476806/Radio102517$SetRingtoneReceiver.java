/*
 * Receives the set-ringtone service's result broadcasts for the activity; it compares the action
 * against the ringtone-set and error actions but makes no change to the activity or its views.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102517$SetRingtoneReceiver extends BroadcastReceiver {
   /*package*/ final Radio102517 activity;

   public Radio102517$SetRingtoneReceiver(Radio102517 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
      }
   }
}
