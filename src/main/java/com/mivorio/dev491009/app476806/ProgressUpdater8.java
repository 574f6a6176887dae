/*
 * Updates the playback position on a Radio102519 screen once a second while the audio service
 * plays. It moves the seek bar if there is one, sets the elapsed time text, and reposts itself
 * through the view it updates.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdater8
    implements Runnable
{

    ProgressUpdater8(Radio102519 radio102519)
    {
        radio = radio102519;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, but the seek bar still gets -1 as its
                // progress.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                // Reposting only while playing ends the loop when playback pauses or stops;
                // another post is needed to restart it.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar the loop reposts through timeCurrentView instead, so that
                // view must not be null.
                int j = radio.audioService.getPosition();
                if(j == -1)
                    radio.setTimeText("0:00");
                else
                    radio.setTimeText(TimeFormatter.format(j));
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    final Radio102519 radio;
}
