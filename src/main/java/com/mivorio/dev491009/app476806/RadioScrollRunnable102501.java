/*
 * Passes the stored offset to ScrollView.scrollTo with x fixed at 0; ScrollView clamps it, so an
 * offset past the end of shorter text lands at the bottom.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Reads trackInfoScrollY when it runs, not when it is constructed.
 */
final class RadioScrollRunnable102501 implements Runnable {

    final Radio102501 radio;
    final ScrollView view;

    RadioScrollRunnable102501(Radio102501 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
