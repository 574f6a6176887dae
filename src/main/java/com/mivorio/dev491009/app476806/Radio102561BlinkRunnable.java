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
    // Each run flips the time view between visible (0) and invisible (4), so repeated posting
    // makes it blink.
    if (radio.currentTimeView != null)
    {
      if (radio.pendingFlag)
        radio.currentTimeView.setVisibility(0);
      else
        radio.currentTimeView.setVisibility(4);
      radio.pendingFlag = !radio.pendingFlag;
    }
  }
}
