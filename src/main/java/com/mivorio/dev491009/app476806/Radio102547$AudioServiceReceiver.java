/*
 * Turns broadcasts from the audio playback service into updates of the radio activity's controls.
 * onReceive acts only while the service is bound and playing the activity's own playlist. It then
 * branches on the action. State changes swap the play and pause buttons, start or stop the
 * progress ticker and reset the seek bar. Position changes move the seek bar and the elapsed time,
 * and now-playing text or error messages replace the track title. The receiver writes straight
 * into package-visible fields of the activity, which can be null until their views are looked up,
 * so most branches check them before use.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102547$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102547 radio;

    public Radio102547$AudioServiceReceiver(Radio102547 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any broadcast that arrives while the service is unbound, or while it holds a different
        // playlist or none, is dropped entirely. This includes error broadcasts.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
                // constant, so every sender has to include a valid constant name.
                final PlaybackState state = PlaybackState.valueOf(stateStr);
                switch (state) {
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTimer != null) {
                            radio.progressTimer.stop();
                        }
                        break;
                    case Playing:
                        // updatePlaybackUi runs first because it refreshes the elapsed time and,
                        // while playing, schedules the position updater. The buttons are set
                        // afterwards.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTimer != null && radio.timeCurrentText != null) {
                            radio.progressTimer.start();
                            radio.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Preparing means a track is about to start. The title is taken from the
                    // service, the pause button is shown at once, and the seek bar and clock
                    // restart at zero before any position broadcast arrives.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTimer != null && radio.timeCurrentText != null) {
                            radio.progressTimer.start();
                            radio.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedTime("0:00");
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here. Without that, a
                        // stop that arrives after a restart would leave the bar at its old
                        // position.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedTime("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTimer != null && radio.timeCurrentText != null) {
                            radio.progressTimer.stop();
                            radio.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        if (radio.statusText != null) {
                            // The title is blanked only when it shows something other than the
                            // no-track placeholder, so the placeholder itself stays visible after
                            // a stop.
                            if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Each state change also redraws the list rows, because the adapter's rows depend
                // on the playback state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The same SEEK_POSITION value drives both the bar and the formatted clock.
                    // When the bar has not been looked up yet, only the clock is updated.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setElapsedTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    radio.setElapsedTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // A missing or empty text is replaced by the no-track placeholder string. It is
                // never shown as a blank title.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else {
                    // Blank out the text if the service is stopped and a track title was showing
                    final AudioService service = radio.audioService;
                    if (service != null &&
                        service.getState() == PlaybackState.Stopped) {
                            // This test reads statusText before setTrackTitle below overwrites it.
                            // It therefore compares against the title that was on screen before
                            // this broadcast.
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // A null error message leaves the current title unchanged.
                if (text != null) {
                    radio.setTrackTitle(text);
                }
            }
        }
    }
}
