/*
 * Mirrors the audio service's broadcasts into the activity's playback controls. State changes
 * drive the play and pause buttons, the seek bar, the elapsed-time text, the pause ticker and the
 * track title. Position broadcasts move the seek bar and the time text, and text and error
 * broadcasts replace the title. Every branch is skipped unless the activity's playlist matches the
 * one the service holds, so broadcasts about another playlist leave this screen untouched. The
 * receiver reads and writes the activity's package-visible fields directly and only gets
 * broadcasts while the activity has it registered, from onStart to onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102542$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields this receiver updates; set once in the constructor.
     */
    final Radio102542 activity;

    public Radio102542$AudioServiceReceiver(Radio102542 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistPlaying is false when no service is bound (audioService is null) or when the
        // service holds a non-matching playlist, so in both cases every action is ignored.
        if (this.activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact enum constant name, so a missing STATE extra or an
                // unknown name throws here and the list is not redrawn.
                PlaybackState state = PlaybackState.valueOf(stateString);
                switch (state) {
                    // A new track is being prepared: show its title, show the pause button, and
                    // reset the seek bar and time to zero so no figures from the previous track
                    // remain.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            Radio102542 radio102542 = this.activity;
                            radio102542.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        // The ticker is only started in the Paused branch; stopping it here and
                        // setting the time view VISIBLE leaves the time shown steadily once
                        // playback moves on.
                        if (this.activity.timeCurrentView != null && this.activity.playbackTicker != null) {
                            this.activity.playbackTicker.stop();
                            this.activity.timeCurrentView.setVisibility(0);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying reads the current position from the service and, while
                        // it is playing, schedules the one-second time update.
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.timeCurrentView != null && this.activity.playbackTicker != null) {
                            this.activity.playbackTicker.stop();
                            this.activity.timeCurrentView.setVisibility(0);
                            break;
                        }
                        break;
                    case Paused:
                        // Shows the play button and starts the ticker that runs only while paused.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.playbackTicker != null) {
                            this.activity.playbackTicker.start();
                            break;
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so after a restart the view may need to be looked
                        // up again before it can be reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.timeCurrentView != null && this.activity.playbackTicker != null) {
                            this.activity.playbackTicker.stop();
                            this.activity.timeCurrentView.setVisibility(0);
                        }
                        // The title is cleared only when it isn't already the no_track
                        // placeholder, so that placeholder stays visible after a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // List rows are redrawn after every handled state change so that per-row playback
                // state matches the new state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                // The same SEEK_POSITION value sets the seek bar progress and the formatted time;
                // without a seek bar only the text is updated.
                if (this.activity.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPos);
                    this.activity.setTimeText(TimeFormatter.format(seekPos));
                    return;
                }
                int seekPos2 = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                this.activity.setTimeText(TimeFormatter.format(seekPos2));
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track placeholder. Non-empty text is
                // blanked while the service is stopped and the title isn't the placeholder,
                // matching what the Stopped branch leaves on screen.
                if (s == null || s.length() == 0) {
                    s = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    s = "";
                }
                this.activity.setTrackTitle(s);
            } else if (!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                    String s2 = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                    if (s2 != null) {
                        this.activity.setTrackTitle(s2);
                    }
                }
            }
        }
    }
}
