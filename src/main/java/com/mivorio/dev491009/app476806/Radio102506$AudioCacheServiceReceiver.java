/*
 * Broadcast receiver tied to a Radio102506 activity. Each broadcast reads the activity field and
 * queries the static audio-cache flag, and it changes no state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102506$AudioCacheServiceReceiver extends BroadcastReceiver {
    // The enclosing activity.
    Radio102506 activity;

    public Radio102506$AudioCacheServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio102506 activity = this.activity;
        Radio102506.isAudioCacheEnabled();
    }
}
