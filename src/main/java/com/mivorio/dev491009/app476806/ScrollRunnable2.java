/*
 * Scrolls the given ScrollView to Radio102543's trackInfoScrollY with x fixed at 0, reading the
 * value when it runs rather than when it is created.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

    final Radio102543 radio;
    final ScrollView scrollView;

    ScrollRunnable2(Radio102543 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
