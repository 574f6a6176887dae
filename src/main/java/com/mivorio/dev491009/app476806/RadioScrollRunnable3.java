/*
 * When run, scrolls the given ScrollView to the Radio102508 activity's saved trackInfoScrollY, at
 * horizontal offset zero.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class RadioScrollRunnable3 implements Runnable
{

    final Radio102508 radio;
    final ScrollView scrollView;

    RadioScrollRunnable3(Radio102508 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
