package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

/**
 * A runnable that scrolls the given view to the activity's saved vertical offset
 */
final class ScrollToEndTask implements Runnable {
    final Radio102554 radio;
    final ScrollView scrollView;

    ScrollToEndTask(final Radio102554 a, final ScrollView scrollView) {
        super();
        this.radio = a;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read at run time, not at construction, so the latest saved value wins. x
        // is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
