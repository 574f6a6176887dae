/*
 * The horizontal offset is always 0. The vertical one is read from trackInfoScrollY when the
 * runnable runs, not when it is made.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls Radio102507's track info to its saved vertical position.
 */
final class Radio102507ScrollRunnable implements Runnable
{
	final Radio102507 radio;
	final ScrollView scrollView;

	Radio102507ScrollRunnable(Radio102507 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
