/*
 * Makes the elapsed time blink; the activity's blinkVisible field carries the phase from one tick
 * to the next.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Run by the activity's progress ticker: each run flips currentTimeView between visible and
 * invisible; nothing happens while the view is null.
 */
final class Radio102534ProgressListener
    implements Runnable
{
  private final Radio102534   radio;

  Radio102534ProgressListener(Radio102534 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void run()
  {
    if (radio.currentTimeView != null)
    {
      radio.currentTimeView.setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
      // The flag flips after the view update, so a run with blinkVisible true shows the view and
      // the next run hides it.
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
