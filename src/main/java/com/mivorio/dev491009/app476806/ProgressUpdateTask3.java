/*
 * Self-rescheduling tick that copies the player position into the owner's seek bar, when there is
 * one, and into the time text. It reposts itself every second while the player is playing. Once
 * playback stops the chain ends, and progressRunnable must be posted again to resume.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateTask3 implements Runnable {
    final Radio102529 radio;
    
    ProgressUpdateTask3(Radio102529 owner) {
        this.radio = owner;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int time = radio.audioService.getPosition();
                
                // -1 means the position is not known
                if (time != -1) {
                    radio.seekBar.setProgress(time);
                    final String sTime = TimeFormatter.format(time);
                    radio.setTimeText(sTime);
                } else {
                    // The unknown value -1 still goes to the seek bar; only the text is replaced
                    // by 0:00.
                    radio.seekBar.setProgress(time);
                    final String sTime = "0:00";
                    radio.setTimeText(sTime);
                }
                
                if (radio.audioService.isPlaying()) {
                    // The repost goes through whichever view is used, the seek bar here and the
                    // current-time view below, and only while playing.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                final int time = radio.audioService.getPosition();
                
                if (time != -1) {
                    final String sTime = TimeFormatter.format(time);
                    radio.setTimeText(sTime);
                } else {
                    final String sTime = "0:00";
                    radio.setTimeText(sTime);
                }
                
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }        
    }
}
