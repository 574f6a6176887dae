/*
 * Each run switches timeCurrentView between VISIBLE (0) and INVISIBLE (4) and inverts
 * blinkVisible, so repeated runs alternate; a null view makes it do nothing.
 */
package com.mivorio.dev491009.app476806;

final class Radio102561BlinkRunnable
  implements Runnable
{
  final Radio102561 radio;

  Radio102561BlinkRunnable(Radio102561 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (radio.timeCurrentView != null)
    {
      if (radio.blinkVisible)
        radio.timeCurrentView.setVisibility(0);
      else
        radio.timeCurrentView.setVisibility(4);
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
