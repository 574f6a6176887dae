/*
 * Refreshes the seek bar and current-time text from the playback service's position and, while the
 * service is playing, posts the activity's positionUpdater again after 1000 ms. With no seek bar
 * only the text changes and currentTimeView carries the post.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateTask2
  implements Runnable
{
  final Radio102513 radio;

  ProgressUpdateTask2(Radio102513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int position = this.radio.audioService.getPosition();
        // -1 is handed to the seek bar as is but displayed as "0:00".
        if (position != -1)
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setCurrentTimeText(TimeFormatter.format(position));
        }
        else
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setCurrentTimeText("0:00");
        }
        // When playback is not playing nothing is posted, which ends the one-second updates.
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      }
      else
      {
        int position = this.radio.audioService.getPosition();
        if (position != -1)
          this.radio.setCurrentTimeText(TimeFormatter.format(position));
        else
          this.radio.setCurrentTimeText("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
