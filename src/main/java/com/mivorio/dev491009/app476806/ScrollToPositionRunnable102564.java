/*
 * Scrolls the given view to the stored scrollY offset with horizontal position zero; the
 * track-info callbacks here reset that offset to zero.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionRunnable102564 implements Runnable {
	final Radio102564 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable102564(final Radio102564 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.scrollY);
	}
}
