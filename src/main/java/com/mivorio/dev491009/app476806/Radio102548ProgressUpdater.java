/*
 * Updates the seek bar and the elapsed-time text from the audio service's position. While the
 * service is playing, it then reposts the screen's positionUpdater one second later, so the
 * display ticks each second and stops once playback stops. Without a seek bar, only the text is
 * updated and timeCurrentView carries the repost. Nothing happens when no service is bound.
 */
package com.mivorio.dev491009.app476806;

final class Radio102548ProgressUpdater implements Runnable {
   final Radio102548 radio;

   Radio102548ProgressUpdater(Radio102548 radio) {
      this.radio = radio;
   }

   public final void run() {
      if (this.radio.audioService != null) {
         if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 still goes to the bar unchanged, but the text shows 0:00.
            if (position != -1) {
               this.radio.seekBar.setProgress(position);
               String elapsed = TimeFormatter.format(position);
               this.radio.setTimeText(elapsed);
            } else {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
               this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
            }
         } else {
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
               String elapsed = TimeFormatter.format(position);
               this.radio.setTimeText(elapsed);
            } else {
               this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
               this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
            }
         }
      }
   }
}
