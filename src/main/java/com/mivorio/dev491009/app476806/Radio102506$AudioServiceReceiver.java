/*
 * Turns playback broadcasts from the audio service into updates of the Radio102506 screen: the
 * track title, the play and pause buttons, the seek bar, the elapsed time and the list rows. A
 * broadcast is dropped unless the activity's playlist matches the one the service holds, so a
 * service playing some other playlist never touches this screen. The action string picks one
 * branch, and each branch reads its extras, calls the activity's static helpers and returns. The
 * receiver keeps no state beyond the activity it was built with, which registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102506$AudioServiceReceiver extends BroadcastReceiver {
    // The enclosing activity.
    final Radio102506 activity;

    public Radio102506$AudioServiceReceiver(Radio102506 radio) {
        super();
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the service reference or the activity playlist is
        // null, so broadcasts that arrive before either exists are ignored, not queued.
        if (!this.activity.isPlayingThisPlaylist()) {
            return;
        }

        if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
            // PlaybackState.valueOf throws if the extra is missing or names no constant, so every
            // STATE_CHANGED broadcast must carry a valid state name.
            String stateString = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
            intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

            switch (PlaybackState.valueOf(stateString)) {
                // A track is being prepared: show the service's now-playing text, show pause
                // instead of play (only when the service holds this playlist), stop the ticker and
                // rewind the seek bar and time to zero.
                case Preparing:
                    if (this.activity.audioService != null) {
                        Radio102506.setTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                    }
                    Radio102506.updatePlayPauseButtons(this.activity, true);
                    Radio102506.stopProgressTicker(this.activity);
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    Radio102506.setCurrentTimeText(this.activity, "0:00");
                    break;

                // The title is cleared only when it shows something other than the no-track
                // string, so a no-track message set by a now-playing broadcast stays visible after
                // the stop.
                case Stopped:
                    Radio102506.resetSeekBar(this.activity);
                    Radio102506.updatePlayPauseButtons(this.activity, false);
                    Radio102506.stopProgressTicker(this.activity);
                    if (this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        Radio102506.setTrackTitle(this.activity, "");
                    }
                    break;

                // refreshPlaybackUi redraws the title and the time from the service and schedules
                // the position updater. The ticker is stopped so the time view is visible while
                // playing.
                case Playing:
                    Radio102506.isSeekEnabled();
                    Radio102506.isPositionShown();
                    this.activity.refreshPlaybackUi();
                    Radio102506.updatePlayPauseButtons(this.activity, true);
                    Radio102506.stopProgressTicker(this.activity);
                    break;

                // Pausing is the only state that starts the ticker; the next Preparing, Stopped or
                // Playing broadcast stops it again.
                case Paused:
                    Radio102506.updatePlayPauseButtons(this.activity, false);
                    Radio102506.startProgressTicker(this.activity);
                    break;

                default:
                    break;
            }

            // Rows are redrawn after every state change so the list follows the service state; the
            // cast requires the list adapter to be a BaseAdapter.
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            return;
        }

        // The position is shown on the seek bar and as formatted text, or only as text when the
        // seek bar was never found. A missing extra counts as position 0.
        if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                int seekProgress = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(seekProgress);
                Radio102506.setCurrentTimeText(this.activity, Radio102506.formatTime(seekProgress));
            }
            else {
                Radio102506.isPositionShown();
                int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                Radio102506.setCurrentTimeText(this.activity, Radio102506.formatTime(position));
            }
            return;
        }

        // A null or empty text becomes the no-track string. A non-empty text becomes "" when the
        // service is stopped and the title shows anything but the no-track string. For example,
        // stopped with title "Song A" and broadcast "Song B" leaves an empty title, which matches
        // what the Stopped branch leaves on screen.
        if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Radio102506.isNowPlayingTextShown();
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
            if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                nowPlayingText = this.activity.getString(R.string.no_track);
            }
            else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped)
                    && (this.activity.statusText != null)
                    && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                nowPlayingText = "";
            }
            Radio102506.setTrackTitle(this.activity, nowPlayingText);
            return;
        }

        // Track changes pass the filter but are consumed without touching the screen.
        if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
            return;
        }

        // A service error replaces the title with its message; without a message the title is left
        // as it was.
        if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                Radio102506.setTrackTitle(this.activity, errorMessage);
            }
        }
    }
}
