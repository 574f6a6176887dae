/*
 * Shows the playback position of Radio102521 once per run and reposts itself every 1000 ms while
 * the service is playing. It uses the seek bar when there is one and the time view otherwise.
 * Nothing happens when audioService is null, and the loop ends once isPlaying() returns false.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdater9 implements Runnable {
    final Radio102521 activity;

    ProgressUpdater9(Radio102521 radio) {
        activity = radio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int current = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (current != -1) {
                    activity.seekBar.setProgress(current);
                    Radio102521.setTimeTextOf(activity, Radio102521.formatTime(current));
                } else {
                    activity.seekBar.setProgress(current);
                    Radio102521.setTimeTextOf(activity, "0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                Radio102521.showsTime();

                int current = activity.audioService.getPosition();
                if (current != -1) {
                    Radio102521.setTimeTextOf(activity, Radio102521.formatTime(current));
                } else {
                    Radio102521.setTimeTextOf(activity, "0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // This branch posts on timeView without a null check, so timeView must exist
                    // whenever seekBar is null.
                    activity.timeView.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
