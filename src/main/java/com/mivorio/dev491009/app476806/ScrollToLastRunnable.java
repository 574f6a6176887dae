/*
 * Scrolls the given ScrollView to the Radio102519 screen's saved trackInfoScrollY with x at 0. The
 * value is read at run time, not when the runnable is built.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollToLastRunnable
    implements Runnable
{

    ScrollToLastRunnable(Radio102519 radio102519, ScrollView scrollview)
    {
        radio = radio102519;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio102519 radio;
    final ScrollView scrollView;
}
