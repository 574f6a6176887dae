/*
 * Scrolls a ScrollView back to Radio102495's saved infoScrollY, with x fixed at 0; the value is
 * read when run, not when built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToRunnable
implements Runnable {
    final Radio102495 radio;
    final ScrollView scrollView;

    ScrollToRunnable(Radio102495 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.infoScrollY);
    }
}
