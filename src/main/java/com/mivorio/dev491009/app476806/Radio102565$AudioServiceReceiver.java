/*
 * Turns playback service broadcasts into updates of the radio list activity's controls by reading
 * and writing the activity's package-private fields directly. State changes swap the play and
 * pause buttons, run or halt the progress ticker and reset the seek bar and time. Position
 * broadcasts move the seek bar and time, text broadcasts set the title, and error broadcasts show
 * their message as the title. The activity creates and registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102565$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102565 activity;

    /**
     * Keeps the activity whose fields every branch of onReceive reads and updates.
     */
    public Radio102565$AudioServiceReceiver(Radio102565 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound, while the activity has no
        // playlist, or while the service is on another list, so every such broadcast is dropped.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant: a missing extra makes
                // valueOf throw NullPointerException and an unknown name throws
                // IllegalArgumentException, both out of onReceive.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is starting: take its title from the service, show the pause
                    // button and reset the seek bar and time to zero before any position broadcast
                    // arrives.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayButtons(true);
                        if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
                            this.activity.progressTicker.start();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.progressSeekBar != null) {
                            this.activity.progressSeekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // updatePlaybackState refreshes the time from the service and schedules
                        // progressUpdater while it plays; the ticker starts only when both it and
                        // the time view exist.
                        this.activity.updatePlaybackState();
                        this.activity.updatePlayButtons(true);
                        if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
                            this.activity.progressTicker.start();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Pause leaves the seek bar and time where they are.
                        this.activity.updatePlayButtons(false);
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.stop();
                        }
                        break;
                    case Stopped:
                        // onStop clears progressSeekBar, so it is looked up again before being
                        // reset.
                        if (this.activity.progressSeekBar == null) {
                            this.activity.progressSeekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.progressSeekBar != null) {
                            this.activity.progressSeekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayButtons(false);
                        if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
                            this.activity.progressTicker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A stop clears the title, but a title already showing the no-track text
                        // is kept.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change makes the adapter rebind its rows.
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.progressSeekBar != null) {
                    // The position defaults to 0 when the extra is missing and drives both the
                    // seek bar and the time text, so the two stay in step.
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    this.activity.progressSeekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int currentTime = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTimeText(TimeFormatter.format(currentTime));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string. Real text is dropped while the
                // service is stopped and the title is not the no-track string: with the service
                // Stopped, title "Song A" and text "Song B", the title becomes empty.
                if (nowPlaying != null && (nowPlaying.length() != 0)) {
                    if (this.activity.audioService != null && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) &&
                            !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // An error without a message leaves the current title in place.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
