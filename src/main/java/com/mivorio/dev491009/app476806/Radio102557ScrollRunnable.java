/*
 * A Runnable that scrolls the given ScrollView to Radio102557's scrollY. The offset is read when
 * it runs, not when it is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102557ScrollRunnable implements Runnable {
    final Radio102557 radio;
    final ScrollView view;
    Radio102557ScrollRunnable(Radio102557 rio, ScrollView newView) {
        this.radio = rio;
        this.view = newView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.scrollY);
    }
}
