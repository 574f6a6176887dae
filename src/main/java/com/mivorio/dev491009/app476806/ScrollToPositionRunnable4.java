/*
 * Runnable that moves the given ScrollView to horizontal offset 0 and to the vertical offset
 * stored in Radio102502's trackInfoScrollY when it runs.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable
{
	final Radio102502 radio;
	final ScrollView scrollView;
	ScrollToPositionRunnable4(Radio102502 radio, ScrollView scrollView)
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
