/*
 * A broadcast receiver that holds a reference to the list activity. On receipt it only copies that
 * reference into a local.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102564$AudioCacheServiceReceiver extends BroadcastReceiver
{
               Radio102564 activity;

               @Override
               public void onReceive(Context context, Intent intent)
               {
            Radio102564 activity = this.activity;
        }
  }
