package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@code AudioCacheServiceReceiver} class enables {@link Radio102549} to
 * receive messages from the {@link AudioCacheService}.
 */
public class Radio102549$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Set by the owner. onReceive reads it but takes no action.
     */
    Radio102549 activity;    

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio102549 activity = this.activity;
    }
}
