/*
 * Each run toggles the current-time text between visible and invisible, so posting it repeatedly
 * makes the text blink; while timeCurrentText is null nothing changes.
 */
package com.mivorio.dev491009.app476806;

final class RadioBlinkRunnable2 implements Runnable
{

    final Radio102509 radio;

    RadioBlinkRunnable2(Radio102509 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        boolean nextBlinkOn = false;
        if(radio.timeCurrentText != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout space while
            // hidden.
            if(radio.blinkVisible)
                radio.timeCurrentText.setVisibility(0);
            else
                radio.timeCurrentText.setVisibility(4);
            // Flips the flag for the next run: a visible run leaves it false, a hidden run leaves
            // it true.
            if(!radio.blinkVisible)
                nextBlinkOn = true;
            radio.blinkVisible = nextBlinkOn;
        }
    }
}
