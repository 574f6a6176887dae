/*
 * Updates the playback position on a Radio102520 screen every second while the audio service
 * plays. It sets the seek bar when present, writes the elapsed text, and reposts itself on the
 * view it just updated.
 */
package com.mivorio.dev491009.app476806;

final class RemoteProgressUpdater
    implements Runnable
{

    RemoteProgressUpdater(Radio102520 radio102520)
    {
        radio = radio102520;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // -1 from getPosition is shown as 0:00, and the seek bar still receives -1 as its
                // progress.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setElapsedText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setElapsedText("0:00");
                }
                // The repost happens only while playing, so pausing or stopping ends the loop
                // until something posts it again.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            } else
            {
                // With no seek bar, timeCurrentView carries the repost and must therefore be set.
                int j = radio.audioService.getPosition();
                if(j == -1)
                    radio.setElapsedText("0:00");
                else
                    radio.setElapsedText(TimeFormatter.format(j));
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }

    final Radio102520 radio;
}
