/*
 * Broadcast receiver that keeps a reference to the Radio102496 activity in a package-visible
 * field, which onReceive reads.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102496$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio102496 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio102496 altAudioListActivity = radio;
    }
}
