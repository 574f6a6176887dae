/*
 * Scrolls the given view to the activity's stored trackInfoScrollY with x at 0. The track info
 * callbacks reset that value to 0 before showing dialog 2.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * Runnable to restore the stored scroll position
 */
final class ScrollRunnable3 implements Runnable {
    private final Radio102549 radio;
    private final ScrollView view;

    ScrollRunnable3(Radio102549 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
