/*
 * Mirrors the audio service's playback broadcasts onto Radio102544's controls. Every broadcast is
 * dropped unless the activity's playlist matches the one the service holds. State changes toggle
 * the play/pause buttons, start or stop the position ticker and reset the seek bar and time.
 * Position broadcasts move the seek bar and time label, now-playing text broadcasts set the title,
 * and error broadcasts put the message in the title line. It works through the activity's
 * package-visible fields and its static show helpers. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102544$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Read again on each broadcast; its service reference and cached views may be null at any
     * time, so each use below checks them first.
     */
    final Radio102544 activity;

    public Radio102544$AudioServiceReceiver(Radio102544 inActivity) {
        activity = inActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Compares lists with matches rather than identity, so a broadcast about a different list
        // never changes this screen's controls, while a reloaded copy of the same list still does.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String stateType = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant, and NullPointerException when the STATE extra is missing.
                PlaybackState controlState = PlaybackState.valueOf(stateType);
                switch (controlState) {
                    // Refreshes title and time from the service before showing the pause button;
                    // the ticker starts only when the time view has been found, so the view it
                    // updates is made visible with it.
                    case Playing: {
                        activity.updateNowPlaying();
                        Radio102544.showPlaying(activity, true);
                        if ((activity.positionTicker != null) && (activity.currentTimeView != null)) {
                            activity.positionTicker.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                    case Paused: {
                        Radio102544.showPlaying(activity, false);
                        if (activity.positionTicker != null) {
                            activity.positionTicker.stop();
                        }
                    }
                    break;

                    // A new track is starting: the title comes straight from the service, the
                    // buttons show as playing, and seek bar and time go back to zero before the
                    // first position broadcast arrives.
                    case Preparing: {
                        if (activity.audioService != null) {
                            Radio102544.showTrackTitle(activity, activity.audioService.getNowPlayingText());
                        }
                        Radio102544.showPlaying(activity, true);
                        if ((activity.positionTicker != null) && (activity.currentTimeView != null)) {
                            activity.positionTicker.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio102544.showCurrentTime(activity, "0:00");
                    }
                    break;

                    // onStop clears the cached seek bar, so it is looked up again here to make the
                    // reset to zero reach the view.
                    case Stopped: {
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio102544.showCurrentTime(activity, "0:00");
                        Radio102544.showPlaying(activity, false);
                        if ((activity.positionTicker != null) && (activity.currentTimeView != null)) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // statusText is the last title passed to setTrackTitle; the title is
                        // blanked unless it already reads as the no-track string.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            Radio102544.showTrackTitle(activity, "");
                        }
                    }
                    break;

                    default:
                        break;
                }

                // Set the play/pause state in the list
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same SEEK_POSITION extra, which reads as 0 when
                // missing; only the seek bar update depends on the view being present.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Radio102544.showCurrentTime(activity, TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    Radio102544.showCurrentTime(activity, TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // A missing or empty text is replaced by the no-track string, so the title line
                // never goes blank for that reason.
                if ((text == null) || (text.length() == 0)) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // Once playback has stopped, clear the title instead of showing the new text
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
                        // When the current title is already the no-track string, the new text is
                        // shown as is instead of being blanked.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                Radio102544.showTrackTitle(activity, text);
            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                // AudioService has moved to a different track
            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                String safeMessage = message;
                // A broadcast without a message leaves the current title unchanged.
                if (safeMessage != null) {
                    Radio102544.showTrackTitle(activity, safeMessage);
                }
            }
        }
    }
}
