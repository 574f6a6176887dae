/*
 * Scrolls the given ScrollView to the vertical offset in trackInfoScrollY with x at 0; the offset
 * is read when run executes.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnable7 implements Runnable {
    final Radio102521 radio;
    final ScrollView scrollView;

    ScrollRunnable7(Radio102521 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
