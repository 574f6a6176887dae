/*
 * Scrolls its ScrollView to x 0 and radio.trackInfoScrollY, reading the offset when run rather
 * than when built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
        final Radio102525 radio;
        final ScrollView scrollView;

        ScrollToRunnable2(Radio102525 radio, ScrollView scrollView) {
            this.radio = radio;
            this.scrollView = scrollView;
        }

        @Override
        public final void run() {
            scrollView.scrollTo(0, radio.trackInfoScrollY);
        }
    }
