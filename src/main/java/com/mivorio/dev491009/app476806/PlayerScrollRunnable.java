/*
 * When run, scrolls the given ScrollView to the vertical offset saved in the activity's
 * trackInfoScrollY, with the horizontal offset at zero.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class PlayerScrollRunnable
    implements Runnable
{

    final Radio102509 radio;
    final ScrollView scrollView;

    PlayerScrollRunnable(Radio102509 radio, ScrollView scrollView)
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
