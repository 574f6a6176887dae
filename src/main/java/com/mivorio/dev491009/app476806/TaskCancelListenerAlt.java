package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener
{
	final Radio102503 radio;
	TaskCancelListenerAlt(Radio102503 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		// Acts only if a task exists. The task and the pending item are dropped before dialog 3 is
		// removed.
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			
			radio.trackInfoTask = null;
			radio.pendingInfoItem = null;
			radio.removeDialog(3);
		}
	}	// End of onCancel(DialogInterface)
	
}
