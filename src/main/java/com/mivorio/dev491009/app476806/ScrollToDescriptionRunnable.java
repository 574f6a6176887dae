/*
 * A Runnable that scrolls the given ScrollView to Radio102555's trackInfoScrollY. The offset is
 * read at run time, not when the Runnable is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToDescriptionRunnable implements Runnable {
    final Radio102555 radio;
    final ScrollView view;
    ScrollToDescriptionRunnable(Radio102555 rio, ScrollView newView) {
        this.radio = rio;
        this.view = newView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
