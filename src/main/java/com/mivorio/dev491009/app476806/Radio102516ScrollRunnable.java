package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Scrolls the given view to the host's saved trackInfoScrollY, keeping the horizontal offset at 0.
 */
final class Radio102516ScrollRunnable implements Runnable {
	final Radio102516 radio;
	final ScrollView scrollView;

	Radio102516ScrollRunnable(final Radio102516 r, final ScrollView s) {
		radio = r;
		scrollView = s;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
