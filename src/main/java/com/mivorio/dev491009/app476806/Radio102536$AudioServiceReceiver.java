/*
 * Reacts to the audio service's broadcasts by updating the Radio102536 activity it was built with.
 * onReceive dispatches on the intent action. State changes toggle the play/pause buttons, the
 * elapsed-time blinking and the seek bar. Position changes move the seek bar and the time text,
 * and text changes and errors replace the track title. Every branch runs only while
 * isPlaylistActive() holds, so broadcasts about a playlist other than the one on screen leave the
 * activity untouched. The receiver works directly on the activity's package-visible fields and
 * helpers; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102536$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102536 activity;
    
    public Radio102536$AudioServiceReceiver(Radio102536 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        // Gate for all actions: isPlaylistActive() is false when no service is attached or the
        // service holds a different playlist, and then every broadcast is dropped.
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws for any other string, including null.
                PlaybackState state = PlaybackState.valueOf(stateText);
                switch (state) {
                    // Preparing shows the pause button at once and resets the seek bar and time to
                    // zero before any position broadcast arrives.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                        
                    case Stopped: {
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // The title is cleared only when it is not already the no_track
                        // placeholder, so the placeholder stays on screen once it is set.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                        
                    case Playing: {
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;
                    }
                
                    // Paused keeps the play button visible and starts the elapsed-time blinking
                    // that the other handled states stop.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startBlinking();
                        break;
                        
                    default:
                        break;
                }
                
                // Let the list adapter update its state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null after onStop clears it; the time text is updated in either
                // case.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    
                    // Show the elapsed time.
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes no_track. A real text is blanked while the
                // service is stopped, unless the title already shows no_track, which matches how
                // the Stopped state clears it.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    // Display a default message when no text is set.
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // Clear the text while the service is stopped.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update when the track changes.
            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // Error broadcasts without a message leave the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
