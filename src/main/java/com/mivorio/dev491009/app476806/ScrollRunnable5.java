/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY, and always uses 0
 * for the horizontal offset.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    final Radio102568 radio;
    final ScrollView scrollView;

    ScrollRunnable5(Radio102568 radio2, ScrollView scrollView2) {
        this.radio = radio2;
        this.scrollView = scrollView2;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
