/*
 * Shows the audio service's playback position as elapsed time and reposts itself one second later
 * while the service reports playing. With a seek bar, the bar is moved too and the repost is made
 * through it. Without one, timeCurrentView carries the repost.
 */
package com.mivorio.dev491009.app476806;

final class Radio102535ProgressUpdater
    implements Runnable
{
  private final Radio102535   radio;

  Radio102535ProgressUpdater(Radio102535 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void run()
  {
    if (radio.audioService != null)
    {
      if (radio.seekBar != null)
      {
        final int pos = radio.audioService.getPosition();
        // A position of -1 is shown as 0:00, while the seek bar still receives -1.
        if (pos != -1)
        {
          radio.seekBar.setProgress(pos);
          radio.setTimeText(TimeFormatter.format(pos));
        } else
        {
          radio.seekBar.setProgress(pos);
          radio.setTimeText("0:00");
        }

        // Once playback stops, no repost is made, so the loop ends until progressUpdater is posted
        // again.
        if (radio.audioService.isPlaying())
          radio.seekBar.postDelayed(radio.progressUpdater, 1000);
      } else
      {
        final int pos = radio.audioService.getPosition();
        if (pos != -1)
        {
          radio.setTimeText(TimeFormatter.format(pos));
        } else
        {
          radio.setTimeText("0:00");
        }

        // This branch posts through timeCurrentView, so it relies on that view existing whenever
        // the seek bar is absent.
        if (radio.audioService.isPlaying())
          radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
      }
    }
  }
}
