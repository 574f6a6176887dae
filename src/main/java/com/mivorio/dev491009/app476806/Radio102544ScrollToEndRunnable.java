/*
 * Scrolls the given ScrollView to horizontal offset 0 and the vertical offset in
 * radio.trackInfoScrollY. That offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class Radio102544ScrollToEndRunnable implements Runnable {
    final Radio102544 radio;
    final ScrollView scrollView;

    Radio102544ScrollToEndRunnable(Radio102544 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
