/*
 * The offset is read from radio.scrollY at run time and clamped by ScrollView.scrollTo; the
 * horizontal offset is always 0.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls Radio102504's track info to its saved vertical position.
 */
final class ScrollToEndRunnable3 implements Runnable
{
	final Radio102504 radio;
	final ScrollView scrollView;
	ScrollToEndRunnable3(Radio102504 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.scrollY);
	}
}
