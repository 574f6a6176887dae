package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, using blinkVisible as the
 * toggle; nothing happens while the view is null.
 */
final class Radio102535BlinkRunnable
    implements Runnable
{
  private final Radio102535   radio;

  Radio102535BlinkRunnable(Radio102535 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void run()
  {
    if (radio.timeCurrentView != null)
    {
      if (radio.blinkVisible)
      {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else
      {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
