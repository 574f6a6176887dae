package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY. The offset is read when the
 * task runs, not when it is built.
 */
final class ScrollToPositionTask implements Runnable {
	
	private final Radio102496 radio;
	private final ScrollView view;
	
	ScrollToPositionTask(final Radio102496 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
