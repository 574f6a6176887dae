/*
 * Cancels Radio102504's running lookup when its progress dialog is cancelled and forgets the task
 * and item. removeDialog then discards the dialog, so the next showDialog with that id builds a
 * new one.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Back on Radio102504's "getting track info" dialog: the running lookup is cancelled and
 * forgotten.
 */
final class ProgressCancelListener4 implements DialogInterface.OnCancelListener
{
	final Radio102504 radio;
	ProgressCancelListener4(Radio102504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no task running, a cancel changes nothing.
		if (radio.currentTask != null)
		{
			radio.currentTask.cancel(true);
			radio.currentTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
