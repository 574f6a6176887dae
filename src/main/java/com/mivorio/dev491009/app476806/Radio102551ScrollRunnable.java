/*
 * Scrolls the given ScrollView to radio's trackInfoScrollY as read at run time, not at
 * construction, with x kept at 0.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102551ScrollRunnable implements Runnable {

    final Radio102551 radio;
    final ScrollView view;

    Radio102551ScrollRunnable(Radio102551 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
