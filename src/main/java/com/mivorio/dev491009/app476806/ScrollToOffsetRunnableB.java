/*
 * Scrolls the given ScrollView to x 0 and the trackInfoScrollY of a Radio102518, read at run time,
 * not at construction.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToOffsetRunnableB implements Runnable {

	final Radio102518 radio;
	final ScrollView scrollView;

	ScrollToOffsetRunnableB(Radio102518 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
