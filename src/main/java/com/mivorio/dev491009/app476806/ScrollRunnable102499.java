/*
 * Scrolls the given ScrollView to the Radio102499 screen's saved trackInfoScrollY; the horizontal
 * position is always set to 0.
 */
package com.mivorio.dev491009.app476806;

import android.widget.ScrollView;

final class ScrollRunnable102499 implements Runnable
{
    final Radio102499 radio;
    final ScrollView scrollView;

    ScrollRunnable102499(final Radio102499 radio, 
            final ScrollView scrollView)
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
