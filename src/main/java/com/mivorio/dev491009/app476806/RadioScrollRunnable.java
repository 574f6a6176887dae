/*
 * Scrolls the given view to trackInfoScrollY with the horizontal offset at zero; the offset is
 * read when the runnable runs, not when it is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {

    final Radio102567 radio;
    final ScrollView view;

    RadioScrollRunnable(Radio102567 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.scrollTo(0, radio.trackInfoScrollY);
    }
}
