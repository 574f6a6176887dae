/*
 * Scrolls the given view to the vertical offset in radio.infoScrollY, reading the field when run
 * rather than when built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToBottomRunnable3 implements Runnable {
    final Radio102511 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnable3(Radio102511 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.infoScrollY);
    }
}
