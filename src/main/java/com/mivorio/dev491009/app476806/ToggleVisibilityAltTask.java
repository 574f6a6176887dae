package com.mivorio.dev491009.app476806;

final class ToggleVisibilityAltTask
  implements Runnable
{
  final Radio102514 radio;

  ToggleVisibilityAltTask(Radio102514 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      // blinkVisible true makes the view VISIBLE (0) and false makes it INVISIBLE (4).
      // Flipping it on each run makes repeated runs blink the view.
      if (this.radio.blinkVisible)
        this.radio.timeCurrentView.setVisibility(0);
      else
        this.radio.timeCurrentView.setVisibility(4);
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
