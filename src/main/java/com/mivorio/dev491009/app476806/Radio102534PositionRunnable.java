/*
 * Refreshes the seek bar and the elapsed-time text from the audio service on each run. It keeps
 * itself scheduled once a second while playback continues. When the service is not playing, no new
 * post is made and the updates stop until something posts the runnable again.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the current playback time and posts itself again every 1000 ms while the service is
 * playing.
 */
final class Radio102534PositionRunnable
    implements Runnable
{
  private final Radio102534   radio;

  Radio102534PositionRunnable(Radio102534 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void run()
  {
    if (radio.audioService != null)
    {
      // One read of the position feeds both the seek bar and the text, so the two always show the
      // same value.
      final int pos = radio.audioService.getPosition();
      // A position of -1 is shown as "0:00".
      if (radio.seekBar != null)
        radio.seekBar.setProgress(pos);
      radio.setCurrentTime(pos != -1 ? TimeFormatter.format(pos) : "0:00");

      if (radio.audioService.isPlaying())
      {
        // Reposts the activity's own positionRunnable on whichever view exists; with neither view
        // the loop ends.
        if (radio.seekBar != null)
          radio.seekBar.postDelayed(radio.positionRunnable, 1000);
        else if (radio.currentTimeView != null)
          radio.currentTimeView.postDelayed(radio.positionRunnable, 1000);
      }
    }
  }
}
