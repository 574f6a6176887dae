/*
 * Turns audio service broadcasts into updates of the player activity's title, time display, seek
 * bar, play and pause buttons and progress ticker. Every broadcast is ignored unless the
 * activity's playlist matches the service's playlist, so playback of another playlist never
 * changes this screen. A state change arrives as an enum name in an extra and drives a switch;
 * position, now-playing text and error broadcasts each update a single view. The activity
 * registers this receiver in onStart and unregisters it in onStop, so it only runs while the
 * screen is started.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio102529$AudioServiceReceiver extends BroadcastReceiver {
	final Radio102529 activity;

	public Radio102529$AudioServiceReceiver(Radio102529 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();


		// Only update the display if the audio player's playlist is this
		// activity's playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// valueOf throws for a name that is not a PlaybackState constant and for a missing
				// STATE extra, so the sender must always supply a valid name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				// Preparing shows the pause button, starts the ticker and puts the seek bar and
				// time at zero, so a new track starts from 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					Radio102529.startProgressTicker(activity);
					if (activity.seekBar != null)                		
						activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");                                
					break;
				case Stopped:
					// Stopped clears the progress display, shows the play button and stops the
					// ticker; the time view is then made visible again.
					Radio102529.resetProgressDisplay(activity);					
					activity.updatePlayPauseButtons(false);
					Radio102529.resetProgressTicker(activity);
					if (activity.currentTimeView != null)
						activity.currentTimeView.setVisibility(View.VISIBLE);
				
					// Clear the title unless it already shows "no track".
					if (activity.statusText != null && 
						!activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					// Playing reloads title, time and buttons from the service before the ticker
					// starts.
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					Radio102529.startProgressTicker(activity);
					break;
				case Paused:                                            
					activity.updatePlayPauseButtons(false);
					Radio102529.resetProgressTicker(activity);
					break;
				default:
					break;
				}

				// Refresh the list to show the new state
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// Rows display playback state, so every state change redraws the list.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				String timeText;
				// Both branches format the same SEEK_POSITION extra (0 when absent) with
				// TimeFormatter; only moving the seek bar depends on it having been looked up.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);                                        
					timeText = TimeFormatter.format(seekPosition);
					activity.setTimeText(timeText);
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					timeText = TimeFormatter.format(seekPosition);					
					activity.setTimeText(timeText);
				}                        	
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {                        
				String trackTitle = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// A missing or empty title becomes the no_track string. A real title is blanked
				// while the service is stopped, unless the status already shows no_track, which
				// keeps this in step with the Stopped case above.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);					
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					trackTitle = "";
				}
				activity.setTrackTitle(trackTitle);					
				
			} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {					     
				// Nothing to update on a track change.
			} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {					     
				String messageText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (messageText != null)
					activity.setTrackTitle(messageText);
			}
		}
	}	
}
