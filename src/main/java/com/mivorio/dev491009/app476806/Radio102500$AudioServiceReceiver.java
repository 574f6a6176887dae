/*
 * Mirrors the audio service's playback broadcasts into the radio activity's controls by writing
 * its package-private fields and calling its update methods. A broadcast is dropped unless the
 * activity's playlist matches the one the service holds. State changes switch the play/pause
 * buttons, the blinking progress ticker and the seek bar. Position changes update the seek bar and
 * elapsed time, and now-playing text and error messages become the track title. The activity
 * builds this receiver with itself as argument and registers it in onStart for the five actions
 * tested here.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102500$AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Activity whose views and fields this receiver updates; fixed at construction.
         */
        final Radio102500 radio;
        
        public Radio102500$AudioServiceReceiver(final Radio102500 activity) {
            radio = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();

            // The gate is playlist identity, not playing: while the service works on another list,
            // or either side is missing, the controls keep their current contents.
            if (radio.isServicePlayingPlaylist()) {
            
                if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
	    
                    String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                    // Enum.valueOf throws NullPointerException when the STATE extra is absent and
                    // IllegalArgumentException when it names no PlaybackState constant.
                    switch (PlaybackState.valueOf(state)) {
                    case Paused:
                        // Paused leaves the play button showing and starts the ticker; the other
                        // three named states stop it.
                        radio.updatePlayPauseButtons(false);
                        radio.startProgressTicker();
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the elapsed time and, while the service
                        // reports playing, schedules its own one-second repeat.
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTicker();
                        break;
                    case Preparing:
                        // On Preparing the title is taken from the service, and both the seek bar
                        // and the time text go back to zero.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTicker();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.stopProgressTicker();
                        // The no_track placeholder is left in place; any other title is blanked
                        // once playback stops.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            // Clear the title text
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }
	                // Rows are redrawn after any state change, including the default branch.
	                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	                if (adapter != null) {
	                    adapter.notifyDataSetChanged();
	                }
                } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                    // Both branches show the SEEK_POSITION extra as time text, and a missing extra
                    // counts as position 0; the seek bar moves only when the seekBar field holds a
                    // view.
                    if (radio.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        radio.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text shows the no_track string. Real text is blanked
                    // instead when the service is stopped and the current title is not the
                    // placeholder, so a stopped player keeps an empty title.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null &&
                            radio.audioService.getState() == PlaybackState.Stopped &&
                            radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                    radio.setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                    // An ERROR broadcast without a message leaves the title unchanged.
                    String statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                    if (statusText != null) {
                        radio.setTrackTitle(statusText);
                    }
                }
            }
        }
    }
