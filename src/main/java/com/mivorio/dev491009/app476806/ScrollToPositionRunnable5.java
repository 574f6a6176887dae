/*
 * Scrolls the given ScrollView vertically to Radio102523's trackInfoScrollY with the horizontal
 * offset at zero. The field is read when run executes, not at construction.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Radio102523 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Radio102523 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        ScrollView sv = scrollView;
        sv.scrollTo(0, radio.trackInfoScrollY);
    }
}
