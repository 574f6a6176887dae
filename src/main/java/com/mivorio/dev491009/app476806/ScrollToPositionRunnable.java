/*
 * Scrolls the given view to the stored trackInfoScrollY offset with horizontal position zero;
 * TrackInfoRunnable2 resets that offset to zero.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Radio102562 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable(final Radio102562 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
