/*
 * Scrolls the given view to the vertical offset in radio.trackInfoScrollY, reading the field at
 * run time, not at construction.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToBottomRunnable512 implements Runnable {
    final Radio102512 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnable512(Radio102512 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
