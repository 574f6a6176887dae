/*
 * Posted to the scroll view so the offset is applied after layout. trackInfoScrollY is read when
 * the runnable runs, not when it is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to the saved trackInfoScrollY; x is always 0.
 */
final class Radio102546ScrollToEndRunnable implements Runnable {
	final Radio102546 radio;
	final ScrollView view;

	Radio102546ScrollToEndRunnable(Radio102546 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
