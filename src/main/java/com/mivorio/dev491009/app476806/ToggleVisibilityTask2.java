package com.mivorio.dev491009.app476806;

final class ToggleVisibilityTask2
  implements Runnable
{
  final Radio102513 radio;

  ToggleVisibilityTask2(Radio102513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.currentTimeView != null)
    {
      // blinkVisible true makes the view VISIBLE (0) and false makes it INVISIBLE (4). Flipping it
      // on each run makes repeated runs blink the view.
      if (this.radio.blinkVisible)
        this.radio.currentTimeView.setVisibility(0);
      else
        this.radio.currentTimeView.setVisibility(4);
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
