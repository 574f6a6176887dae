/*
 * Updates the playback position display once from the audio service. While the service reports
 * playing, it reposts the activity's timerRunnable one second later, which gives a one-second tick
 * that ends when playback stops. Nothing happens while audioService is null.
 */
package com.mivorio.dev491009.app476806;

final class RadioProgressRunnable2 implements Runnable
{

    final Radio102509 radio;

    RadioProgressRunnable2(Radio102509 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // -1 marks an unknown position: the seek bar is given -1 as is, while the text
                // shows 0:00 instead of a formatted time.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timerRunnable, 1000L);
            } else
            {
                // With no seek bar only the text is updated, and the repost goes through
                // timeCurrentText, which must then be non-null.
                int position = radio.audioService.getPosition();
                if(position != -1)
                    radio.setTimeText(TimeFormatter.format(position));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentText.postDelayed(radio.timerRunnable, 1000L);
            }
    }
}
