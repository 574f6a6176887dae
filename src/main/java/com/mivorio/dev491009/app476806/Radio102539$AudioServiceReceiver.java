/*
 * Turns the audio service's broadcasts into updates of the radio activity's controls, writing
 * straight into its package-visible fields and calling its helpers. The activity creates this
 * receiver in onStart with a filter for five service actions and unregisters it in onStop. Every
 * branch runs only while the service holds the activity's own list, so broadcasts about another
 * list leave the screen alone. After each state change the list rows are redrawn.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102539$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver updates, fixed at construction.
     */
    final Radio102539 radio;

    public Radio102539$AudioServiceReceiver(Radio102539 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast. isPlayingFromThisList needs a bound service and a playlist
        // matching the service's list, so broadcasts that arrive before binding, or that concern
        // another list, are dropped.
        boolean playingFromList = radio.isPlayingFromThisList();
        if (playingFromList) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE",
                        0);
                // Enum.valueOf throws when the STATE extra is missing or names no PlaybackState
                // constant, so the sender must use one of the constant names.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    // While preparing, the title comes from the service and the pause button is
                    // shown. Any blinking started by Paused is stopped and the time is made
                    // visible. Seek bar and time restart at 0:00.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTracker != null && radio.currentTimeView != null) {
                            radio.progressTracker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up here when not cached, because onStop clears
                        // the cached reference.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTracker != null && radio.currentTimeView != null) {
                            radio.progressTracker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A stopped player blanks the title, unless the title already reads the
                        // no_track string, which then stays.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTracker != null && radio.currentTimeView != null) {
                            radio.progressTracker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Pausing starts the progress ticker, whose alternating runs make the elapsed
                    // time blink. Preparing, Stopped and Playing stop it again.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTracker != null) {
                            radio.progressTracker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so that they can reflect the new
                // playback state.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Both branches show the same formatted position; only the seek bar update depends
                // on the bar existing.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter
                            .format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter
                            .format(position));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. Text such as "Song" while
                // the service is stopped, and the title is not no_track, gives an empty title
                // instead. Otherwise the text is shown as sent.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null
                            && radio.audioService.getState() == PlaybackState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED"
                    .equals(action)) {

            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // Only a non-null message replaces the title; an ERROR without one leaves the
                // title unchanged.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
