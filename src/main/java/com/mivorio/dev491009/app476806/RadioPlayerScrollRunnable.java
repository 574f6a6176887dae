package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY; the horizontal position is always reset to
 * 0.
 */
final class RadioPlayerScrollRunnable implements Runnable {
	final Radio102538 screen;
	final ScrollView scrollView;
	RadioPlayerScrollRunnable(Radio102538 activity, ScrollView view) {
		screen = activity;
		scrollView = view;
	}
	@Override public final void run() {
		scrollView.scrollTo(0, screen.trackInfoScrollY);
	}
}
