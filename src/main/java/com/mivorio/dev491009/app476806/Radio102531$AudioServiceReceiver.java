/*
 * Updates the activity's playback controls from the audio service's broadcasts, but only while the
 * service holds a playlist that matches the activity's, so broadcasts about any other playlist
 * change nothing. STATE_CHANGED maps the state name onto the play/pause buttons, seek bar, elapsed
 * time and title, then redraws the list. POSITION_CHANGED moves the seek bar and time, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. It reads and writes the activity's
 * package-private fields directly, including seekBar, which the activity nulls in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102531$AudioServiceReceiver extends BroadcastReceiver {

	final Radio102531 activity;

	public Radio102531$AudioServiceReceiver(Radio102531 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isServicePlayingPlaylist is false when the service is unbound, so nothing here runs
		// before the connection is up.
		if(activity.isServicePlayingPlaylist()) {
			if("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState constant and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateText);
				switch(state) {
				// A new track is starting, so the title comes from the service and the seek bar
				// and time are reset to zero before any position arrives.
				case Preparing:
					if(activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if((activity.positionTimer != null) && (activity.timeCurrentView != null)) {
						activity.positionTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if((activity.positionTimer != null) && (activity.timeCurrentView != null)) {
						activity.positionTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				// onStop nulls seekBar, so it is looked up again here so that a stop that arrives
				// after a restart still resets the bar.
				case Stopped:
					if(activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					activity.updatePlayPauseButtons(false);
					if((activity.positionTimer != null) && (activity.timeCurrentView != null)) {
						activity.positionTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if(activity.statusText != null) {
						// The title is cleared unless it already shows the no_track text, which
						// stays as it is.
						if(!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				// Paused is the only state that starts positionTimer; each of the other states
				// stops it and makes the elapsed-time view visible again.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if(activity.positionTimer != null) {
						activity.positionTimer.start();
					}
					break;
				}
				// Each state change redraws the rows so the list can show which track is current.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				// With no seek bar, only the elapsed time follows the position. For example,
				// SEEK_POSITION 75000 is passed to TimeFormatter for the label.
				if(activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setElapsedTime(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setElapsedTime(TimeFormatter.format(seekPosition));
				}
			} else if("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track. Non-empty text sent while the service
				// is stopped is blanked unless the title already shows no_track.
				if((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				} else if((activity.audioService != null)
						&& (activity.audioService.getState() == PlaybackState.Stopped)) {
					if((activity.statusText != null)
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			} else if("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				String err = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if(err != null) {
					activity.setTrackTitle(err);
				}
			}
		}
	}

}
