/*
 * Keeps the activity's playback strip in step with broadcasts from the audio service, but only
 * while that service is playing the activity's own playlist. A state change resets or keeps the
 * seek bar and elapsed time, swaps play and pause buttons, starts or stops the blink ticker, and
 * then redraws the list so row states match. Position, now-playing text and error broadcasts write
 * straight into the seek bar, elapsed-time view or title. The receiver reads and writes the
 * activity's package-visible fields, so it shares that state with the activity's own methods.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102523$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields this receiver updates; set once by the constructor.
     */
    final Radio102523 radio;

    public Radio102523$AudioServiceReceiver(Radio102523 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive while the service holds a different playlist are ignored
        // entirely, so this screen never shows another list's progress or title.
        if (radio.isPlaybackOfPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact name of a PlaybackState constant: an unknown name throws
                // IllegalArgumentException and a missing STATE extra throws NullPointerException.
                PlaybackState state = PlaybackState.valueOf(s);
                switch (state) {
                    case Stopped:
                        // Looked up again here because onStop clears the cached seek bar
                        // reference.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedTime("0:00");
                        radio.updatePlayPauseButtons(false);
                        // Stopping the ticker and forcing the elapsed view visible ends the
                        // blinking used while paused, so the time never stays hidden.
                        if (radio.progressTimer != null && radio.timeCurrentView != null) {
                            radio.progressTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it holds something other than the
                        // no-track placeholder, so that placeholder survives a stop.
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the title, the elapsed time and schedules the
                        // one-second progress update while playing.
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTimer != null && radio.timeCurrentView != null) {
                            radio.progressTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        // While paused the ticker runs, which makes the elapsed time blink.
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                        break;
                    case Preparing:
                        // Before audio starts, the title shows the service's now-playing text and
                        // the position is reset to 0:00 below.
                        if (radio.audioService != null) {
                            String text = radio.audioService.getNowPlayingText();
                            radio.setTrackTitle(text);
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTimer != null && radio.timeCurrentView != null) {
                            radio.progressTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setElapsedTime("0:00");
                        break;
                }
                // Runs after every state change so each row redraws from the playlist's current
                // playback state.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The same SEEK_POSITION value drives both the seek bar progress and the
                    // formatted elapsed text; a missing extra gives 0, shown as the start
                    // position.
                    int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    radio.setElapsedTime(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track placeholder; otherwise, when the
                // service is stopped and the title already holds real text, the new text is
                // blanked to match the Stopped branch above.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        PlaybackState playbackState = radio.audioService.getState();
                        if (playbackState == PlaybackState.Stopped
                                && radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                // ignored
            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the current title unchanged.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
