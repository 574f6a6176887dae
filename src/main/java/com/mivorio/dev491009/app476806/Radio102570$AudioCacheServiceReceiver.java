/*
 * Handles a broadcast by calling the static cache check and discarding its result, so receiving it
 * leaves the activity and its views unchanged.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102570$AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio102570 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Radio102570.isCacheEnabled();
        }
    }
