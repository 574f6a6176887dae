/*
 * Turns broadcasts from the audio service into updates of the radio screen's seek bar, time text,
 * track title and play/pause buttons. Every broadcast is dropped unless the screen's playlist
 * matches the service's playlist, so the screen only mirrors playback of its own list. State
 * changes also tell the list adapter to redraw its rows. The receiver holds no state of its own
 * and writes straight into the screen's fields.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102540$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and fields this receiver updates, set once by the constructor; onStart
     * passes itself in.
     */
    final Radio102540 activity;

    public Radio102540$AudioServiceReceiver(Radio102540 radio102540) {
        this.activity = radio102540;
    }

    public void onReceive(Context context, Intent intent) {
        String str;
        int index;
        String action = intent.getAction();
        // isPlayingPlaylist is false when no service is held or the service is on a different
        // list, and then every action below is ignored.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState and NullPointerException when the extra is absent, so a state
                // broadcast must carry a valid name.
                PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE"));
                int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                switch (state) {
                    case Stopped:
                        // The seek bar is looked up lazily because onStop clears the cached
                        // reference.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayButtons(false);
                        // Outside Paused the progress ticker is stopped and the time view is made
                        // visible again, so it ends shown whatever the ticker last did.
                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track
                        // placeholder, so the placeholder survives a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                            break;
                        }
                        break;
                    // Preparing shows the service's now-playing text and the pause button at once,
                    // and resets the seek bar and time to zero before any position arrives.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayButtons(true);
                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    // Paused is the only state that starts the progress ticker; the time text
                    // keeps the last reported position.
                    case Paused:
                        this.activity.updatePlayButtons(false);
                        if (this.activity.progressTimer != null) {
                            this.activity.progressTimer.start();
                            break;
                        }
                        break;
                    case Playing:
                        // updateNowPlaying reads the position back from the service and, while it
                        // plays, schedules the per-second progress update.
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayButtons(true);
                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            break;
                        }
                }
                // Notified on every state change so rows redraw with the new state; the adapter is
                // null until the playlist has been shown.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION reads as 0; the same integer feeds both the seek bar
                // progress and the formatted time text.
                index = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                if (this.activity.seekBar != null) {
                    this.activity.seekBar.setProgress(index);
                    this.activity.setTimeText(TimeFormatter.format(index));
                } else {
                    this.activity.setTimeText(TimeFormatter.format(index));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track placeholder. Otherwise the text is
                // shown, except when the service is stopped and the title holds something other
                // than the placeholder, which blanks the title the same way the Stopped case does.
                if (text == null || text.length() == 0) {
                    str = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService == null || this.activity.audioService.getState() != PlaybackState.Stopped || this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    str = text;
                } else {
                    str = "";
                }
                this.activity.setTrackTitle(str);
            } else if (!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                str = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title as it is.
                if (str != null) {
                    this.activity.setTrackTitle(str);
                }
            }
        }
    }
}
