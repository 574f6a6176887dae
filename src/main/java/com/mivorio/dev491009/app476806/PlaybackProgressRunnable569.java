/*
 * Updates the elapsed time once and reposts itself every second while the service reports playing,
 * so the display ticks until playback stops. With a seek bar, both the bar and the text follow the
 * service position. Without one, only the text does, and the repost goes through timeCurrentView.
 */
package com.mivorio.dev491009.app476806;

final class PlaybackProgressRunnable569 implements Runnable {
   final Radio102569 radio;

   PlaybackProgressRunnable569(final Radio102569 radio) { this.radio = radio; }

   @Override
   public final void run() {
      if (radio.audioService != null) {
         boolean playbackReady;
         int currentProgress;
         if (radio.seekBar != null) {
            currentProgress = radio.audioService.getPosition();
            // A position of -1 is shown as 0:00 rather than formatted.
            if(currentProgress != -1){
            	radio.seekBar.setProgress(currentProgress);
                Radio102569.setElapsedTextFor(radio, Radio102569.formatTime(currentProgress));
            } else{
            	radio.seekBar.setProgress(currentProgress);
            	Radio102569.setElapsedTextFor(radio, "0:00");
            }

            playbackReady = radio.audioService.isPlaying();
            // Once isPlaying is false nothing is reposted, so a paused or stopped service ends the
            // updates until elapsedTimeUpdater is posted again.
            if (playbackReady) {
               radio.seekBar.postDelayed(radio.elapsedTimeUpdater, 1000L);
            }

         } else {

             currentProgress = radio.audioService.getPosition();
             if(currentProgress != -1){
            	 	Radio102569.setElapsedTextFor(radio, Radio102569.formatTime(currentProgress));
             } else{
                	Radio102569.setElapsedTextFor(radio, "0:00");
             }

             playbackReady = radio.audioService.isPlaying();
             if (playbackReady) {
                radio.timeCurrentView.postDelayed(radio.elapsedTimeUpdater, 1000L);
             }
         }
      }

   }
}
