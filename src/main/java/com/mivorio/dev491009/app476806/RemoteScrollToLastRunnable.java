/*
 * Scrolls the given ScrollView to the screen's saved vertical offset trackInfoScrollY with x at 0.
 * The offset is read when the runnable runs, not when it is made.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class RemoteScrollToLastRunnable
    implements Runnable
{

    RemoteScrollToLastRunnable(Radio102520 radio102520, ScrollView scrollview)
    {
        radio = radio102520;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio102520 radio;
    final ScrollView scrollView;
}
