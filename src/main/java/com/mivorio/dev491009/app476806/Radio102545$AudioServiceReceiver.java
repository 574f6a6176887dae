/*
 * Turns the audio service's broadcasts into updates of the owning Radio102545 screen. onReceive
 * drops every broadcast unless the service's playlist matches the activity's playlist, then
 * branches on the action. State changes set the play and pause buttons, the blinking time and the
 * seek bar; position changes move the seek bar and time text; text changes set the title; errors
 * show their message. All view work goes through the activity's static helpers, so the receiver
 * keeps no state beyond the activity it is built with.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102545$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity must be non-null, because every branch of onReceive uses it without a check.
     */
    public Radio102545$AudioServiceReceiver(Radio102545 radio102545) {
        this.activity = radio102545;
    }

    // Updates the UI based on broadcasts from the AudioService
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        // While the service holds a playlist that does not match this activity's playlist, every
        // broadcast is ignored, so these controls only follow this screen's own playlist.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(s)) {
                String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");

                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the exact name of a PlaybackState constant; a missing or
                // unknown name makes valueOf throw and the rest of onReceive is skipped.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                case Preparing:
                    // Preparing puts the screen at the start of a track: title from the service,
                    // pause button shown, blinking stopped, seek bar and time back to zero.
                    if (this.activity.audioService != null) {
                        Radio102545.showTrackTitle(this.activity,
                                this.activity.audioService.getNowPlayingText());
                    }

                    Radio102545.showPlaying(this.activity, true);
                    Radio102545.stopBlinking(this.activity);

                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }

                    Radio102545.showCurrentTime(this.activity, "0:00");

                    break;

                case Stopped:
                    Radio102545.resetProgress(this.activity);
                    Radio102545.showPlaying(this.activity, false);
                    Radio102545.stopBlinking(this.activity);

                    // The title is only blanked when it is not already the no-track text, so that
                    // placeholder stays visible after a stop.
                    if (this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        Radio102545.showTrackTitle(this.activity, "");
                    }

                    break;

                case Playing:
                    Radio102545.showsArtwork();
                    Radio102545.showsTime();

                    // refreshPlaybackUi re-reads the position and buttons from the service and,
                    // while playing, schedules the timeUpdater tick.
                    this.activity.refreshPlaybackUi();

                    Radio102545.showPlaying(this.activity, true);
                    Radio102545.stopBlinking(this.activity);
                    break;

                case Paused:
                    Radio102545.showPlaying(this.activity, false);
                    // Paused shows the play button and starts progressTicker so the current time
                    // blinks.
                    Radio102545.startBlinking(this.activity);

                    break;

                default:
                	break;
                }

                // Rows are redrawn after every state change; the cast requires the list adapter to
                // be a BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } 
            else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(s)) {

                // With a seek bar both the bar and the time text follow SEEK_POSITION; without one
                // only the text changes, and a missing extra counts as position 0.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

                    this.activity.seekBar.setProgress(position);
                    Radio102545.showCurrentTime(this.activity, Radio102545.formatTime(position));
                } 
                else {
                    Radio102545.showsTime();

                	int position = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

                    Radio102545.showCurrentTime(this.activity, Radio102545.formatTime(position));
                }
            } 
            else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(s)) {
                Radio102545.showsNowPlayingText();

                String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

                // An empty or missing text becomes the no-track string. A real text is blanked
                // while the service is stopped and the title shows something other than no-track,
                // the same rule the Stopped branch uses.
                if (text != null && text.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity
                                    .getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }
                Radio102545.showTrackTitle(this.activity, text);
            } 
            else if (!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(s)
                    && "com.mivorio.dev491009.app476806.broadcast.ERROR".equals(s)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");

                // A missing error message leaves the current title as it is.
                if (errorMessage != null) {
                    Radio102545.showTrackTitle(this.activity, errorMessage);
                }
            }
        }
    }

    // Activity whose UI is updated
    final Radio102545 activity;
}
