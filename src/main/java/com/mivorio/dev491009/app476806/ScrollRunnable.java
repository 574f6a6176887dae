/*
 * Scrolls the given view to x 0 and the screen's trackInfoScrollY, read when run, so a value set
 * after posting is the one used.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio102536 radio;
    final ScrollView view;
    
    ScrollRunnable(Radio102536 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }
    
    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
