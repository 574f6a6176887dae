/*
 * Scrolls the given ScrollView to the vertical offset in radio.trackInfoScrollY, read at run time;
 * the track-info callbacks reset that offset to 0.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102506ScrollRunnable implements Runnable {
    final Radio102506 radio;
    final ScrollView scrollView;

    Radio102506ScrollRunnable(Radio102506 radio, ScrollView sv) {
        this.radio = radio;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
