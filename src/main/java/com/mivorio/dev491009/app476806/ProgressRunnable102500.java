/*
 * Updates a Radio102500 screen's seek bar, if present, and its time text from the audio service's
 * position, and posts radio.progressUpdater again after one second only while the service is
 * playing, so ticking stops once playback stops or pauses.
 */
package com.mivorio.dev491009.app476806;

final class ProgressRunnable102500 implements Runnable
{
    final Radio102500 radio;

    ProgressRunnable102500(final Radio102500 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        // With no audio service it neither updates nor posts again.
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                final int position = radio.audioService.getPosition();
                // -1 is treated as no position: the seek bar is set to -1 as is and the text shows
                // "0:00".
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }                
            }
            else
            {
                final int position = radio.audioService.getPosition();
                if (position != -1)
                {
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // Without a seek bar, the repeat is posted through timeCurrentView instead.
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }                
            }
        }
    }
 }
