/*
 * Audio-cache broadcast receiver whose onReceive just queries the activity's static audio-cache
 * flag and changes no state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102546$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Radio102546 activity;
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    Radio102546.usesAudioCache();
  }
}
