/*
 * Scrolls a ScrollView to the owner's saved vertical offset trackInfoScrollY with x at 0, reading
 * the offset when run.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Radio102526 radio;
    final ScrollView scrollView;
    
    ScrollToPositionTask2(Radio102526 owner, ScrollView view) {
        this.radio = owner;
        this.scrollView = view;
    }

    @Override
	public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
