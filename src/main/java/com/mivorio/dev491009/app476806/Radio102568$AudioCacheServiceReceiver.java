/*
 * Broadcast receiver for audio cache events, tied to the radio activity, whose onReceive takes no
 * action on any broadcast it gets.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102568$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102568 activity;
  
        @Override
        public void onReceive(Context context, Intent intent) {
            // cache broadcasts need no handling here
        }
    }
