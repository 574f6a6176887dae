/*
 * Broadcast receiver for audio cache events that keeps a package-visible reference to the radio
 * activity; no constructor here sets that reference, so it starts out null.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//---------------------
// AudioCacheService
//---------------------
public class Radio102537$AudioCacheServiceReceiver extends BroadcastReceiver
{

    // Fields
    Radio102537 activity;

    // Methods
    public void onReceive(Context context, Intent intent)
    {
        Radio102537 receiverActivity = activity;
    }
}
