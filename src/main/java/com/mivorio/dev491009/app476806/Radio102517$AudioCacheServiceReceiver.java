/*
 * Broadcast receiver that keeps a reference to the activity; its receive callback takes no action
 * on any intent.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102517$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Radio102517 activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
   }
}
