/*
 * ScrollView.scrollTo clamps the offset, so a saved value beyond the current text height ends at
 * the bottom rather than past it.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls the track info to the saved trackInfoScrollY, read when it runs; x stays 0.
 */
final class ScrollToBottomRunnable102571 implements Runnable {
	final Radio102571 radio;
	final ScrollView view;

	ScrollToBottomRunnable102571(final Radio102571 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
