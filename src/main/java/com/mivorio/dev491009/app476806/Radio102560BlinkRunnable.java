/*
 * Each run flips currentTimeView between VISIBLE (0) and INVISIBLE (4) and inverts blinkVisible,
 * so repeated runs alternate; a null view makes it do nothing.
 */
package com.mivorio.dev491009.app476806;

final class Radio102560BlinkRunnable
  implements Runnable
{
  final Radio102560 radio;

  Radio102560BlinkRunnable(Radio102560 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (radio.currentTimeView != null)
    {
      if (radio.blinkVisible)
        radio.currentTimeView.setVisibility(0);
      else
        radio.currentTimeView.setVisibility(4);
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
