/*
 * When run, sets the given ScrollView's vertical position to the screen's saved trackInfoScrollY,
 * with the horizontal offset fixed at zero.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class RadioScreenScrollRunnable implements Runnable {
	final Radio102537 screen;
	final ScrollView scrollView;
	RadioScreenScrollRunnable(Radio102537 activity, ScrollView view) {
		screen = activity;
		scrollView = view;
	}
	@Override public final void run() {
		scrollView.scrollTo(0, screen.trackInfoScrollY);
	}
}
