/*
 * Listens for the ringtone service's result broadcasts, but onReceive only compares the action
 * with the RINGTONE_SET and ERROR names and changes no activity or UI state for either.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102511$SetRingtoneReceiver extends BroadcastReceiver{

	final Radio102511 radio;
	
	public Radio102511$SetRingtoneReceiver(Radio102511 activity) {
		super();
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	    if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action))
	    {
	      "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
	    }
	}

}
