/*
 * Reads scrollPosition when it runs rather than when it is built, so it uses the value current at
 * that moment; the info callbacks set that value to 0 for each new item.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to the saved scrollPosition; x is always 0.
 */
final class Radio102541ScrollToBottomRunnable implements Runnable {
	final Radio102541 radio;
	final ScrollView view;

	Radio102541ScrollToBottomRunnable(Radio102541 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.scrollPosition);
	}
}
