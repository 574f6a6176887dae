/*
 * Receives status broadcasts from the ringtone-setting service for the activity that registers it
 * in onStart and unregisters it in onStop; the owner is passed to the constructor and kept in a
 * final field.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intent receiver for status broadcasts from the
 * ringtone setter service.
 */
public class Radio102499$SetRingtoneReceiver extends BroadcastReceiver {

  /**
   * Reference to the owner activity
   */
  final Radio102499 activity;
  
  public Radio102499$SetRingtoneReceiver(
    final Radio102499 host) {
    super();
    activity = host;
  }
  
  @Override
  public void onReceive(
    final Context context, 
    final Intent intent) {
    String action = intent.getAction();
    // The constants sit on the left, so a null action matches neither branch.
    if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(
          action)) {
      
    }
    else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(
               action)) {

    }
  }
}
