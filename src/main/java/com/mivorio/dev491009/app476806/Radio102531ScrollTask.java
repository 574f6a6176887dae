/*
 * Scrolls the given view to x 0 and the saved offset scrollY, reading that offset when the task
 * runs.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102531ScrollTask implements Runnable {
    Radio102531ScrollTask(Radio102531 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.scrollY);
    }

    final Radio102531 radio;
    final ScrollView view;
}
