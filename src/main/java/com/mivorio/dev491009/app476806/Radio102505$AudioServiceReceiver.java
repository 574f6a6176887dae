/*
 * Receiver that turns AudioService broadcasts into updates on the owning Radio102505 screen: the
 * title text, the time text, the seek bar, the play/pause buttons, the progress ticker and the
 * list rows. The activity registers it in onStart for the STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR actions, and unregisters it in onStop. It
 * ignores every broadcast unless the service is playing the activity's own playlist. It reads and
 * writes the activity's package-visible fields directly and calls its helpers.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102505$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor. All UI changes go through this activity's fields and helper
     * methods.
     */
    final Radio102505 owner;

    public Radio102505$AudioServiceReceiver(Radio102505 activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Radio102505 activity = this.owner;
        String action = intent.getAction();

        // Broadcasts about a playlist other than the activity's own are dropped here, so the
        // shared service can serve other screens without disturbing this one.
        if (activity.isPlayingPlaylist()) {

            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {

                String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant.
                // Enum.valueOf throws NullPointerException if the extra is missing and
                // IllegalArgumentException for an unknown name.
                PlaybackState newState = PlaybackState.valueOf(stateName);

                switch (newState) {
                    // A new track is starting: show its text, show the pause button, stop the
                    // ticker and make sure the time is visible, then reset the seek bar and the
                    // time to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    // The seek bar may have been cleared in onStop, so it is looked up again and
                    // cached before it is reset.
                    case Stopped: {
                        SeekBar sb = activity.seekBar;
                        if (sb == null) {
                            sb = activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (sb != null) {
                            sb.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                    }

                    // These lines are still part of the Stopped case, since no case label comes
                    // between them and the block above. Only Stopped runs them.
                    activity.updatePlayPauseButtons(false);
                    if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.statusText != null) {
                        // The title is blanked unless it already shows the no-track text, so that
                        // placeholder survives a stop.
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                    break;
                    // updateNowPlaying refreshes the time and buttons and reschedules the
                    // one-second progress runnable. The buttons are then set again explicitly.
                    case Playing:
                        activity.updateNowPlaying();

                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the one state that starts the ticker; every other state stops
                        // it.
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after any state change so each row can show its own playback
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // SEEK_POSITION defaults to 0 when absent, so the seek bar and the time then
                    // show the start. The time text is updated even when no seek bar is cached.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }

            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String nowPlaying = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

                // A missing or empty text falls back to the no-track string. A real text is
                // replaced by "" while the service is stopped, unless the title currently shows
                // the no-track string.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        if (activity.audioService.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null) {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    nowPlaying = "";
                                }
                            }
                        }
                    }
                }

                activity.setTrackTitle(nowPlaying);

            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                // An error message takes over the title line; a broadcast without a message leaves
                // the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }

        }
    }

}
