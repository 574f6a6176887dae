package com.mivorio.dev491009.app476806;

/**
 * Refreshes the seek bar and elapsed time for Radio102519.
 */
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
                int i = radio.audioService.getCurrentPosition();
                // A position of -1 is shown as "0:00".
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio102519.access$5600(radio, Radio102519.access$2800(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio102519.access$5600(radio, "0:00");
                }
                // The task reposts itself every 1000 ms only while audio is playing. Pausing or
                // stopping therefore ends the loop.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // With no seek bar, only the time text is updated, and the task is posted on
                // timeCurrentView.
                Radio102519.access$3700();
                int j = radio.audioService.getCurrentPosition();
                if(j == -1)
                    Radio102519.access$5600(radio, "0:00");
                else
                    Radio102519.access$5600(radio, Radio102519.access$2800(j));
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    final Radio102519 radio;
}
