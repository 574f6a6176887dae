/*
 * On dialog cancel, clears Radio102515's showingTrackInfo flag, so the screen no longer counts the
 * info dialog as shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelFlagListener2
	implements DialogInterface.OnCancelListener
{

	final Radio102515 radio;

	CancelFlagListener2(Radio102515 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
