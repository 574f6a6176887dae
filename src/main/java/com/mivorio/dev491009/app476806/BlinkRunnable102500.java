/*
 * Blinks the current-time view of a Radio102500 screen, one toggle per run; nothing here posts it
 * again, so the caller must schedule every run.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible; blinkVisible holds the current
 * phase.
 */
final class BlinkRunnable102500 implements Runnable
{
    final Radio102500 radio;

    BlinkRunnable102500(final Radio102500 radio)
    {
        this.radio = radio;
    }
    
    @Override 
    public final void run() 
    { 
        if (radio.timeCurrentView != null) 
        { 
            // The phase is applied before it is flipped, and a null view leaves the phase
            // unchanged.
            if (radio.blinkVisible) 
            { 
                radio.timeCurrentView.setVisibility(View.VISIBLE); 
            } 
            else 
            { 
                radio.timeCurrentView.setVisibility(View.INVISIBLE); 
            } 
            radio.blinkVisible = !radio.blinkVisible; 
        } 
    }     
}
