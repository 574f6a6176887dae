/*
 * Runnable that toggles Radio102508's elapsed-time view once per run; the blink comes from running
 * it repeatedly.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Blinks Radio102508's elapsed time while playback is paused: each run shows or hides it in turn.
 */
final class ControlsCallback
    implements Runnable
{

    final Radio102508 radio;

    ControlsCallback(Radio102508 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.currentTimeView != null)
        {
            // blinkVisible names the state this run shows and is then flipped, so runs alternate.
            // With no view, the flag is left as it is.
            if (radio.blinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
