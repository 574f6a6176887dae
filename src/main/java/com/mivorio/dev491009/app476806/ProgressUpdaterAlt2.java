/*
 * Updates the elapsed time of Radio102523 from the service position and reposts itself after 1000
 * ms while playback continues. It posts through seekBar when present, otherwise through
 * timeCurrentView. A null audioService ends the cycle at once.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdaterAlt2 implements Runnable {
    final Radio102523 activity;

    ProgressUpdaterAlt2(Radio102523 radio) {
        activity = radio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int current = activity.audioService.getPosition();
                // Example: a position of -1 sets the seek bar to -1 but shows "0:00"; any other
                // value is formatted by TimeFormatter.
                if (current != -1) {
                    activity.seekBar.setProgress(current);
                    activity.setElapsedTime(TimeFormatter.format(current));
                } else {
                    activity.seekBar.setProgress(current);
                    activity.setElapsedTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {

                int current = activity.audioService.getPosition();
                if (current != -1) {
                    activity.setElapsedTime(TimeFormatter.format(current));
                } else {
                    activity.setElapsedTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // timeCurrentView is used without a null check, so it must exist whenever
                    // seekBar is null.
                    activity.timeCurrentView.postDelayed(activity.progressRunnable, 1000);
                }
            }
        }
    }
}
