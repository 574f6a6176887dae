/*
 * Copies the service's playback position to the seek bar and elapsed-time text. While the service
 * is playing, it reposts itself every 1000 ms, so the loop stops on its own once playback stops or
 * pauses. A position of -1 shows "0:00".
 */
package com.mivorio.dev491009.app476806;

final class Radio102560ProgressUpdater
  implements Runnable
{
  final Radio102560 radio;

  Radio102560ProgressUpdater(Radio102560 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (radio.audioService != null)
    {
      if (radio.seekBar != null)
      {
        int position = radio.audioService.getPosition();
        if (position != -1)
        {
          radio.seekBar.setProgress(position);
          radio.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          // The seek bar still receives the raw -1 value; only the text is replaced.
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying())
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
      }
      else
      {
        // Without a seek bar, the repost goes through currentTimeView, which then has to be
        // non-null while playing.
        int position = radio.audioService.getPosition();
        if (position != -1)
          radio.setTimeText(TimeFormatter.format(position));
        else
          radio.setTimeText("0:00");
        if (radio.audioService.isPlaying())
          radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
      }
    }
  }
}
