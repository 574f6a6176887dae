/*
 * Scrolls the given view to x 0 and the saved offset trackInfoScrollY, reading that offset when
 * the task runs, not when it is created.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102530ScrollTask implements Runnable {
    Radio102530ScrollTask(Radio102530 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio102530 radio;
    final ScrollView view;
}
