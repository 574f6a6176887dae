/*
 * A broadcast receiver that keeps a reference to the list activity; its onReceive does nothing
 * with any broadcast.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102541$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio102541 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
