package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY. The offset is read when the
 * task runs, so later changes to it apply.
 */
final class ScrollToPositionTaskAlt implements Runnable {
	
	private final Radio102497 radio;
	private final ScrollView view;
	
	ScrollToPositionTaskAlt(final Radio102497 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
