/*
 * Turns audio-service broadcasts into updates on the owning Radio102498 activity. State changes
 * drive the play/pause buttons, progress ticker, seek bar and time text. Position broadcasts move
 * the seek bar and time, and now-playing and error broadcasts set the track title. Every broadcast
 * is dropped unless the activity's playlist matches the service's playlist, so another list
 * playing in the service never disturbs this screen. The activity registers the receiver in
 * onStart and unregisters it in onStop, so updates arrive only while the screen is started.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

/**
* Receiver handles status updates and errors from the audio service.
*/
public class Radio102498$AudioServiceReceiver extends BroadcastReceiver {
/**
 * Every branch writes to this activity's views and fields; the receiver keeps no state of its own.
 */
final Radio102498 activity;

public Radio102498$AudioServiceReceiver(Radio102498 activity) {
    this.activity = activity;
}

@Override
public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // isPlayingThisPlaylist is false while the service is unbound or no playlist exists, so
    // broadcasts that arrive before binding are ignored rather than tested against a null service.
    if (activity.isPlayingThisPlaylist()) {
        if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent
                    .getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
            intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
            // valueOf throws for a missing STATE extra or a name that is not a PlaybackState
            // constant, so the sender must always supply a valid state name.
            PlaybackState pstate = PlaybackState.valueOf(state);
            switch (pstate) {
            // A preparing track starts from the beginning, so the title is reread from the
            // service, the pause button is shown, the ticker restarts and the progress goes to
            // zero.
            case Preparing:
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }
                activity.updatePlayPauseButtons(true);
                activity.restartTicker();
                // Set seek bar to 0
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                // Set current time text
                activity.setTimeText("0:00");
                break;
            // resetProgress also looks the seek bar up again, because onStop clears it.
            case Stopped:
                activity.resetProgress();
                // Make play/pause button reflect current state
                activity.updatePlayPauseButtons(false);
                activity.pauseTicker();
                if (activity.timeCurrentView != null) {
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                // statusText holds the last title passed to setTrackTitle; the title is blanked
                // only when it differs from the no-track text, so that text stays visible after a
                // stop.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;
            // refreshPlaybackUi rereads title and position from the service before the buttons and
            // ticker are forced into the running state.
            case Playing:
                activity.refreshPlaybackUi();
                // Make play/pause button reflect current state
                activity.updatePlayPauseButtons(true);
                activity.restartTicker();
                break;
            case Paused:
                // Make play/pause button reflect current state
                activity.updatePlayPauseButtons(false);
                activity.pauseTicker();
                break;
            default:
                break;
            }
            // Refresh playlist to show the current playing status
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // Rows can reflect the playing state, so the list is redrawn after every state
            // broadcast, whichever case ran.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // A missing position extra counts as 0. Both branches write the time text, so the
                // time stays current even when no seek bar was found.
                int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setTimeText(TimeFormatter.format(seekPosition));
            } else {
                int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                activity.setTimeText(TimeFormatter.format(seekPosition));
            }
        } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no-track string. Otherwise, while the service
            // reports Stopped and the shown title is not that placeholder, the title is blanked so
            // a stale track name does not reappear after stopping.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else {
            	if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
	                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                    nowPlayingText = "";
	                }
	            }
            }
            activity.setTrackTitle(nowPlayingText);
        } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
            // A missing message leaves the title unchanged; a present one replaces it and is also
            // kept in statusText for saving.
            if (error != null) {
                activity.setTrackTitle(error);
            }
        }
    }
}
}
