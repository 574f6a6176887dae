package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Receives broadcasts from the audio cache service. No action is taken on them.
*/
public class Radio102498$AudioCacheServiceReceiver extends BroadcastReceiver {
Radio102498 activity;

/**
 * Ignores every broadcast, so it changes no activity state.
 */
@Override
public void onReceive(Context context, Intent intent) {
}
}
