/*
 * Copies the audio service's playback position into the seek bar and the current-time text, then
 * posts radio.positionUpdater again after 1000 ms while the service is playing. The display
 * therefore updates once a second during playback and stops rescheduling once playback stops.
 * Without a seek bar only the time text is updated, and the next run is posted through
 * currentTimeView.
 */
package com.mivorio.dev491009.app476806;

final class AltProgressUpdater3 implements Runnable {
  final Radio102533 radio;

  AltProgressUpdater3(Radio102533 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void run() {
      if (this.radio.audioService != null) {
          int lPosition;
          if (this.radio.seekBar != null) {
              lPosition = this.radio.audioService.getPosition();
              // A position of -1 is shown as "0:00" and is not formatted; the seek bar receives
              // the raw value in both branches.
              if (lPosition != -1) {
                  this.radio.seekBar.setProgress(lPosition);
                  this.radio.setCurrentTime(TimeFormatter.format(lPosition));
              } else {
                  this.radio.seekBar.setProgress(lPosition);
                  this.radio.setCurrentTime("0:00");
              }
              if (this.radio.audioService.isPlaying()) {
                  this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
              }
          } else {
              lPosition = this.radio.audioService.getPosition();
              if (lPosition != -1) {
                  this.radio.setCurrentTime(TimeFormatter.format(lPosition));
              } else {
                  this.radio.setCurrentTime("0:00");
              }
              if (this.radio.audioService.isPlaying()) {
                  // This branch requires currentTimeView to be non-null whenever seekBar is null.
                  this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
              }
          }
      }
  }
}
