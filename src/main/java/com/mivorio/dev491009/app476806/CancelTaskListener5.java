/*
 * When a dialog is cancelled while a track-info task exists, cancels that task with interruption,
 * clears the task and its item, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskListener5
	implements DialogInterface.OnCancelListener
{

	final Radio102515 radio;

	CancelTaskListener5(Radio102515 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no task running, cancelling does nothing here.
		if(radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			Radio102515.clearTrackInfoTask(radio);
			Radio102515.clearTrackInfoItem(radio);
			radio.removeDialog(3);
		}
	}
}
