/*
 * A broadcast receiver that keeps a reference to the radio activity and takes no action on any
 * broadcast it receives.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102547$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102547 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
