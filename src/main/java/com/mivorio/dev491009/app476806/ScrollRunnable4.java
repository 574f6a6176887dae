/*
 * Scrolls the given ScrollView to x 0 and the panel's trackInfoScrollY, read when run rather than
 * when built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {

	ScrollRunnable4(Radio102558 panel, ScrollView view) {
		radio = panel;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	final Radio102558 radio;
	final ScrollView scrollView;
}
