/*
 * When run, scrolls the given ScrollView to x 0 and the trackInfoScrollY value that Radio102515
 * holds at that moment.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnable6
	implements Runnable
{

	final Radio102515 radio;
	final ScrollView scrollView;

	ScrollRunnable6(Radio102515 radio, ScrollView view)
	{
		this.radio = radio;
		scrollView = view;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
