/*
 * Scrolls the given ScrollView to Radio102524's scrollY with x at zero. The value is read at run
 * time rather than when the runnable is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable {
    final Radio102524 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnableB(Radio102524 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        ScrollView sv = scrollView;
        sv.scrollTo(0, radio.scrollY);
    }
}
