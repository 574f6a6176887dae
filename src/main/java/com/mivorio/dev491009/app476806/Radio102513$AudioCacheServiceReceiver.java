/*
 * Broadcast receiver with a Radio102513 field; its onReceive ignores every intent and changes no
 * state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast intents sent by the AudioCacheService.
 */
public class Radio102513$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102513 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {		
	}
}
