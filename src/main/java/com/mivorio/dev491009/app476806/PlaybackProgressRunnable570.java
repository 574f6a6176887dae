/*
 * Updates the current time once and reposts itself every second while the service reports playing,
 * so the display ticks until playback stops. With a seek bar, both the bar and the text follow the
 * service position. Without one, only the text does, and the repost goes through currentTimeView.
 */
package com.mivorio.dev491009.app476806;

final class PlaybackProgressRunnable570 implements Runnable {
   final Radio102570 radio;

   PlaybackProgressRunnable570(final Radio102570 radio) { this.radio = radio; }

   @Override
   public final void run() {
	   if (radio.audioService != null) {
        	 boolean playbackReady;
        	
	         if (radio.seekBar != null) {
	             int currentProgress = radio.audioService.getPosition();
	             // A position of -1 is shown as 0:00 rather than formatted.
	             if(currentProgress != -1){
	             	radio.seekBar.setProgress(currentProgress);
	                 Radio102570.showCurrentTime(radio, Radio102570.formatTime(currentProgress));
	             } else{
	             	radio.seekBar.setProgress(currentProgress);
	             	Radio102570.showCurrentTime(radio, "0:00");
	             }
	             playbackReady = radio.audioService.isPlaying();
	             // Once isPlaying is false nothing is reposted, so a paused or stopped service
	             // ends the updates until timeTickRunnable is posted again.
	             if (playbackReady) {
	                radio.seekBar.postDelayed(radio.timeTickRunnable, 1000L);
	             }

	          } else {

	              int currentProgress = radio.audioService.getPosition();
	              if(currentProgress != -1){
	            	 	Radio102570.showCurrentTime(radio, Radio102570.formatTime(currentProgress));
	              } else{
	                	Radio102570.showCurrentTime(radio, "0:00");
	              }

	              playbackReady = radio.audioService.isPlaying();
	              if (playbackReady) {
	                 radio.currentTimeView.postDelayed(radio.timeTickRunnable, 1000L);
	              }
	          }
         }

   }
}
