/*
 * Turns playback broadcasts from the audio service into updates on the Radio102496 screen: the
 * play and pause buttons, elapsed time, seek bar, progress ticker and track title. A broadcast is
 * ignored unless the activity's playlist matches the one the service holds, so playback of another
 * list never repaints this screen. The action string picks the branch. State changes parse their
 * extra into a PlaybackState and finish by redrawing the list rows. The receiver writes the
 * activity's package-visible fields directly and relies on its lazy view lookups when views are
 * not found yet.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102496$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102496 radio;

    public Radio102496$AudioServiceReceiver(Radio102496 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist also requires a non-null audioService, so any broadcast that
        // arrives before the service connects is dropped.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                final String playbackState = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // valueOf throws for anything else.
                PlaybackState state = PlaybackState.valueOf(playbackState);
                switch (state) {
                    // A new track is starting, so the title is read from the service, the pause
                    // button is shown, and the seek bar and elapsed time are reset before any
                    // position broadcast arrives.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        // The ticker is started only when the time view exists, because the ticker
                        // works on that view's visibility.
                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            radio.progressTicker.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedTime("0:00");
                        break;
                    case Playing:
                        Radio102496 radioFinal = radio;
                        Radio102496 radioFinal2 = radio;
                        // updatePlaybackUi recomputes the title, elapsed time and buttons from the
                        // service itself, so a Playing broadcast also repairs a screen that missed
                        // earlier events.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            radio.progressTicker.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Only the ticker stops on pause; the elapsed text is left showing the
                        // paused position.
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null) {
                            radio.progressTicker.stop();
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before it is reset.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null)
                            radio.seekBar.setProgress(0);
                        radio.setElapsedTime("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            radio.progressTicker.stop();
                            // The view is forced visible after stopping the ticker, so it is not
                            // left hidden partway through a blink.
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it shows something other than the
                        // no-track placeholder, so the placeholder survives a stop.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so their playing indicators follow the
                // service. The cast assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the elapsed text from SEEK_POSITION, which defaults to 0;
                // only the seek bar update depends on the bar having been found.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    String formattedPosition = TimeFormatter.format(seekPosition);
                    radio.setElapsedTime(formattedPosition);
                } else {
                    Radio102496 radioFinal = radio;
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    String formattedPosition = TimeFormatter.format(seekPosition);
                    radio.setElapsedTime(formattedPosition);
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio102496 radioFinal = radio;
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track placeholder. Non-empty text is
                // blanked while the service is stopped and the title is not the placeholder, which
                // matches the Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    boolean playbackStopped = radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped;
                    if (playbackStopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
