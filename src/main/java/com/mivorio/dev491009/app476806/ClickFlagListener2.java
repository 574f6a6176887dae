/*
 * On a dialog button click, clears Radio102515's showingTrackInfo flag, whichever button was
 * pressed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ClickFlagListener2
	implements DialogInterface.OnClickListener
{

	final Radio102515 radio;

	ClickFlagListener2(Radio102515 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
