/*
 * Scrolls the given ScrollView to the trackInfoScrollY stored on Radio102498, reading the value
 * when run rather than when built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Radio102498 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(final Radio102498 radio, final ScrollView scrollView){
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
