/*
 * Scrolls the given ScrollView to radio's trackInfoScrollY as it stands when run, keeping the
 * horizontal position at 0.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102552ScrollRunnable implements Runnable {

    final Radio102552 radio;
    final ScrollView view;

    Radio102552ScrollRunnable(Radio102552 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
