/*
 * Each run reads the position once and updates the seek bar and time text. While the service
 * reports playing it posts radio.progressUpdater again, so the loop ends on its own when playback
 * stops.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows Radio102508's playback position (seek bar and elapsed time) and runs again a second later
 * while the service plays.
 */
final class Radio102508ProgressUpdateRunnable
    implements Runnable
{

    final Radio102508 radio;

    Radio102508ProgressUpdateRunnable(Radio102508 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // With no service, nothing is shown and nothing is rescheduled.
        if (radio.audioService != null)
        {
            // -1 means no position is known.
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null)
                radio.seekBar.setProgress(position);
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying())
            {
                // The repost goes on the seek bar when there is one, else on the time view, never
                // on both.
                if (radio.seekBar != null)
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                else if (radio.currentTimeView != null)
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
            }
        }
    }
}
