/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. A state
 * change switches the play and pause buttons, starts or stops the blinking elapsed time and
 * redraws the list. A position change moves the seek bar and time label, and a text change or
 * error rewrites the track title. Nothing happens unless the activity's playlist matches the
 * service queue, so broadcasts about another playlist leave the screen as it is.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102559$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102559 activity;

    public Radio102559$AudioServiceReceiver(Radio102559 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isServicePlaying is false while the service is unbound or holds a queue that does not
        // match this screen's playlist, so every branch below is skipped then.
        if (!activity.isServicePlaying()) {
            return;
        }

        if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
            String playbackString = intent.getStringExtra(
                "com.mivorio.dev491009.app476806.extra.STATE");
            intent.getIntExtra(
                "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
            // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
            // throws for any other string, including a missing extra.
            PlaybackState playbackState = PlaybackState.valueOf(playbackString);

            switch (playbackState) {
            // Preparing starts a track from zero: title from the service, pause button shown,
            // blinking stopped, seek bar and time back at 0:00.
            case Preparing:
                if (activity.audioService != null) {
                    Radio102559.showTrackTitle(activity, activity.audioService.getNowPlayingText());
                }

                Radio102559.showPlaying(activity, true);
                Radio102559.stopBlinking(activity);

                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }

                Radio102559.showCurrentTime(activity, "0:00");
                break;
            case Playing:
                activity.updateNowPlaying();
                Radio102559.showPlaying(activity, true);
                Radio102559.stopBlinking(activity);

                break;
            case Paused:
                Radio102559.showPlaying(activity, false);
                Radio102559.startBlinking(activity);

                break;
            case Stopped:
                Radio102559.resetProgress(activity);
                Radio102559.showPlaying(activity, false);
                Radio102559.stopBlinking(activity);

                // The title is blanked only when it shows something other than the no-track text,
                // so that message stays after stopping.
                if (activity.statusText != null &&
                        !activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                    Radio102559.showTrackTitle(activity, "");
                }

                break;
            default:
                break;
            }

            // Every state change redraws the list so rows marking the current track pick up the
            // new state; the adapter must be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(
                action)) {
            // Both branches show the formatted seek position, and only a present seek bar also
            // moves. A missing extra reads as 0.
            if (activity.seekBar != null) {
                int elapsed = intent.getIntExtra(
                        "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

                activity.seekBar.setProgress(elapsed);
                Radio102559.showCurrentTime(activity, Radio102559.formatTime(elapsed));
            }
            else {
                int position = intent.getIntExtra(
                        "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

                Radio102559.showCurrentTime(activity, Radio102559.formatTime(position));
            }
        }
        else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                action)) {
            String tickerText = intent.getStringExtra(
                    "com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

            // Missing or empty text becomes the no-track message; when the service has stopped and
            // the title shows anything else, the title is cleared instead.
            if (tickerText == null || tickerText.length() == 0) {
                tickerText = activity.getString(R.string.no_track);
            }
            else if (activity.audioService != null
                    && activity.audioService.getState() == PlaybackState.Stopped
                    && activity.statusText != null &&
                            !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                tickerText = "";
            }

            Radio102559.showTrackTitle(activity, tickerText);
        }
        else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do.
        }
        else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra(
                    "com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");

            // A broadcast without a message leaves the current title untouched.
            if (errorMessage != null) {
                Radio102559.showTrackTitle(activity, errorMessage);
            }
        }
    }

}
