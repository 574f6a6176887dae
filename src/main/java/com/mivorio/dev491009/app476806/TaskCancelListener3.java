package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener
{
	final Radio102502 radio;
	TaskCancelListener3(Radio102502 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		// Acts only if a task exists. The task and the pending item are dropped before dialog 3 is removed.
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			
			Radio102502.clearTrackInfoTask(radio);
			Radio102502.clearPendingTrackItem(radio);
			radio.removeDialog(3);
		}
	}
	
}
