/*
 * Restores the saved track-info scroll position by scrolling the given ScrollView to
 * radio.trackInfoScrollY, with x kept at 0.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102510ScrollRunnable implements Runnable {
    final Radio102510 radio;
    final ScrollView scrollView;

    Radio102510ScrollRunnable(Radio102510 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
        return;
    }
}
