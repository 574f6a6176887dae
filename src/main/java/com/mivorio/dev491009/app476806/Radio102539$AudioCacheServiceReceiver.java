/*
 * Receives broadcasts for the radio activity, reading the activity reference from the
 * package-visible field radio when one arrives.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102539$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102539 radio;

    @Override
    public void onReceive(Context context, Intent data) {
        Radio102539 activity = radio;
    }
}
