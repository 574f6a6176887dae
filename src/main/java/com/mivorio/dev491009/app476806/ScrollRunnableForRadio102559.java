/*
 * Scrolls the given ScrollView to x 0 and the panel's infoScrollY, read at run time rather than at
 * construction.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnableForRadio102559 implements Runnable {

	ScrollRunnableForRadio102559(Radio102559 panel, ScrollView view) {
		radio = panel;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.infoScrollY);
	}

	final Radio102559 radio;
	final ScrollView scrollView;
}
