/*
 * Mirrors the audio service's broadcasts into the activity's playback buttons, time display and
 * track title, but only while the service is playing the activity's own playlist. A state change
 * picks a branch by its PlaybackState name and then redraws the list rows. A position change feeds
 * the seek bar and time text, and now-playing text and error messages go to the title. The
 * receiver works directly on the activity's package-private view fields, seekUpdater and
 * statusText, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives and handles broadcast intents sent by the AudioService.
 */
public class Radio102513$AudioServiceReceiver extends BroadcastReceiver {
	final Radio102513 activity;
	
	/**
	 * Keeps the activity that every branch of onReceive reads and updates, so it must not be null.
	 */
	public Radio102513$AudioServiceReceiver(Radio102513 act) {
		activity = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		String action = intent.getAction();
        			
        // Broadcasts that arrive while the service plays some other playlist are dropped here, so
        // that playback never changes this screen.
        if (activity.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant; valueOf
				// throws for any other string or a missing extra.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlaybackButtons(true);
					// Every handled state except Paused stops seekUpdater and forces the time view
					// VISIBLE, which undoes whatever the ticker did while paused. Paused is the
					// only branch that starts it.
					if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
						activity.seekUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE); 
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;

				case Stopped:
					// onStop clears seekBar, so the Stopped branch looks it up again before
					// resetting the progress to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}						
					activity.setCurrentTimeText("0:00");
					activity.updatePlaybackButtons(false);
					if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
						activity.seekUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE); 
					}						
					// The title is blanked only when it shows something other than the no_track
					// string, so that placeholder survives a stop.
					if ((activity.statusText != null) &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlaybackButtons(true);
					if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
						activity.seekUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE); 
					}
					break;

				case Paused:
					activity.updatePlaybackButtons(false);
					if (activity.seekUpdater != null) {
						activity.seekUpdater.start();
					}
					break;

				default:
					break;
				}
				// Redraws the rows after every state change so the per-row play indicators follow
				// the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				// The same SEEK_POSITION value sets the seek bar progress and the formatted time
				// text. When seekBar is null after onStop, only the text is updated.
				if (activity.seekBar != null) {
					final int currentTime = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentTime);
					activity.setCurrentTimeText(TimeFormatter.format(currentTime));
				}
				else {
					final int currentTime = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(currentTime));
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// A missing or empty title falls back to the no_track string. A real title is
				// blanked while the service is stopped, which matches the Stopped branch.
				if ((trackTitle == null) || (trackTitle.length() == 0)) {
					trackTitle = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null)  {
					if (activity.audioService.getState() == PlaybackState.Stopped) {
						if ((activity.statusText != null) &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							trackTitle = "";
						}
					}
				}
				activity.setTrackTitle(trackTitle);
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update for a track change.
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				// An error message replaces the track title; a missing message leaves the title
				// unchanged.
				String error = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
