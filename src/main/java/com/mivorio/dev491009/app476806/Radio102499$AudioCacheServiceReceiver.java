package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intent receiver for status broadcasts from the
 * AudioCacheService.
 */
public class Radio102499$AudioCacheServiceReceiver extends 
  BroadcastReceiver {

  /**
   * Reference to the owning activity
   */
  Radio102499 activity;
  
  /**
   * No broadcast is acted on, and the activity field is not read here.
   */
  @Override
  public void onReceive(
    final Context context, 
    final Intent intent) { 
  }
}
