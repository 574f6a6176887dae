/*
 * With no lookup running, a cancel changes nothing. Otherwise the task gets cancel(true), both
 * references are cleared, and removing dialog 3 makes the next showDialog(3) build a fresh one.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Back on Radio102507's "getting track info" dialog: the running lookup is cancelled and
 * forgotten.
 */
final class Radio102507ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio102507 radio;

	Radio102507ProgressCancelListener(Radio102507 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
