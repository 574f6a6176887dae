/*
 * Keeps the Radio102554 player controls in step with the audio service's broadcasts. onReceive
 * drops every broadcast unless the activity's playlist matches the service's, then branches on the
 * action. State changes set the play and pause buttons, the progress timer, the seek bar and the
 * time text, and then redraw the list. Position changes move the seek bar and the time text, and
 * now-playing text and error broadcasts set the track title. It writes the activity's
 * package-private fields directly and is registered in onStart and unregistered in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102554$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102554 activity;

    public Radio102554$AudioServiceReceiver(Radio102554 radio102554) {
        super();
        activity = radio102554;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BaseAdapter adapter = null;

        // Broadcasts about another playlist, or arriving while audioService is null, stop here,
        // because isPlayingPlaylist needs a non-null service and a matching playlist.
        if (!this.activity.isPlayingPlaylist()) {
            return;
        }

        if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr;
            stateStr = intent
                    .getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");

            int type = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

            // The STATE extra must hold the exact name of a PlaybackState constant; a missing or
            // unknown name makes Enum.valueOf throw before any view is touched.
            PlaybackState state = PlaybackState.valueOf(stateStr);

            switch (state) {
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    // In this receiver Paused is the only state that starts the progress timer;
                    // Preparing, Stopped and Playing stop it and force the time view visible when
                    // that view exists.
                    if (this.activity.progressTimer != null) {
                        this.activity.progressTimer.start();
                    }
                    break;

                // Preparing takes the title from the service and resets the seek bar and the time
                // text to zero before any position broadcast arrives for the new track.
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }

                    this.activity.updatePlayPauseButtons(true);
                    if (this.activity.progressTimer != null) {
                        if (this.activity.timeCurrentView != null) {
                            this.activity.progressTimer.stop();

                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(
                                0);
                    }

                    this.activity.setTimeText("0:00");
                    break;

                case Stopped:
                    // onStop clears the cached seek bar, so Stopped looks it up again and the
                    // reset to 0 still reaches the view.
                    if (this.activity.seekBar == null) {
                        this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                    }
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(
                                0);
                    }

                    this.activity.setTimeText("0:00");

                    this.activity.updatePlayPauseButtons(false);
                    if (this.activity.progressTimer != null &&
                            this.activity.timeCurrentView != null) {
                        this.activity.progressTimer.stop();
                        this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    // The title is cleared only when it is not already the no_track string, so a
                    // stop with no track loaded keeps that placeholder.
                    if (this.activity.statusText != null &&
                            !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        /* Clear the title once playback stops */
                        this.activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    // Playing defers to refreshPlaybackState, which sets the time text and may
                    // rewrite the title and schedule the position updater.
                    this.activity.refreshPlaybackState();

                    this.activity.updatePlayPauseButtons(true);
                    if (this.activity.progressTimer != null &&
                            this.activity.timeCurrentView != null) {
                        this.activity.progressTimer.stop();

                        this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }

            // Every state change ends here, including states that reach the default branch, so the
            // list rows are redrawn against the new state.
            adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
            // Both branches format the same SEEK_POSITION extra, default 0, so the time text
            // updates even when no seek bar is cached; the seek bar takes the raw value as its
            // progress.
            if (this.activity.seekBar != null) {
                int seekPosition = intent.getIntExtra(
                        "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(
                        seekPosition);
                this.activity.setTimeText(TimeFormatter.format(seekPosition));

            } else {
                int seekPosition = intent.getIntExtra(
                        "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                this.activity.setTimeText(TimeFormatter.format(seekPosition));

            }
        } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent
                    .getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

            // An empty or missing text falls back to no_track. A real text becomes an empty title
            // while the service reports Stopped and the current title is not no_track, which
            // matches the Stopped branch above.
            if (text == null || text.length() == 0) {
                text = this.activity.getString(R.string.no_track);
            } else {
                if (this.activity.audioService != null) {
                    PlaybackState state = this.activity.audioService.getState();
                    PlaybackState playbackState = PlaybackState.Stopped;
                    if (state == playbackState) {
                        if (this.activity.statusText != null &&
                                !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            /* Keep the title cleared while stopped */
                            text = "";
                        }
                    }
                }
            }

            this.activity.setTrackTitle(text);
        } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {

        } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
            String text = intent
                    .getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
            // A null error message leaves the current title as it is.
            if (text != null) {
                this.activity.setTrackTitle(text);
            }
        }
    }
}
