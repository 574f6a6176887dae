/*
 * Toggles the current-time view between shown and hidden on each run by flipping blinkVisible, and
 * does nothing while the view is null.
 */
package com.mivorio.dev491009.app476806;

final class BlinkRunnable11
    implements Runnable
{

    BlinkRunnable11(Radio102520 radio102520)
    {
        radio = radio102520;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout space.
            if(radio.blinkVisible)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio102520 radio;
}
