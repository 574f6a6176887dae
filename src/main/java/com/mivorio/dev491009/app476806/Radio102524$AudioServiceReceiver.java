/*
 * Mirrors player-service broadcasts in the activity's controls, but only while
 * isServicePlayingPlaylist reports that the service holds a playlist matching the activity's.
 * STATE_CHANGED sets the buttons, the time ticker, the seek bar and the title for each playback
 * state, then redraws the list. POSITION_CHANGED moves the seek bar and the time text, while
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. It reads and writes the activity's
 * package-visible fields directly; the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * This receiver gets state changes from the player service
 */
public class Radio102524$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and service each broadcast updates; it is fixed by the constructor.
	 */
	final Radio102524 activity;

	public Radio102524$AudioServiceReceiver(Radio102524 radio102524) {
		this.activity = radio102524;
	}

	@Override
	public void onReceive(Context con, Intent intent) {
		BaseAdapter adapter;
		String action = intent.getAction();
		// Every action is ignored while the service holds some other playlist, so a different list
		// being played leaves these controls untouched.
		boolean servicePlayingPlaylist = this.activity.isServicePlayingPlaylist();
		if (servicePlayingPlaylist) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws on a null or unknown name, so the STATE extra must hold the
				// exact name of a PlaybackState constant.
				PlaybackState playbackState = PlaybackState.valueOf(stateName);
				switch (playbackState) {
				case Stopped:
					// The activity's onStop clears seekBar, so the view is looked up again here
					// before it is reset to zero.
					if (this.activity.seekBar == null) {
						this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText("0:00");
					this.activity.updatePlayPauseButtons(false);
					if (this.activity.timeUpdater != null && this.activity.timeText != null) {
						this.activity.timeUpdater.stop();
						this.activity.timeText.setVisibility(View.VISIBLE);
					}
					// A title that is null or still reads no_track is left alone; any other title
					// is blanked because the track has stopped.
					if (this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						break;
					}
					this.activity.setTrackTitle("");
					break;
				case Playing:
					this.activity.updateNowPlaying();
					this.activity.updatePlayPauseButtons(true);
					// Without a ticker or a time view, only the now-playing text and the buttons
					// change.
					if (this.activity.timeUpdater == null || this.activity.timeText == null) {
						break;
					}
					this.activity.timeUpdater.start();
					this.activity.timeText.setVisibility(View.VISIBLE);
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					if (this.activity.timeUpdater != null) {
						this.activity.timeUpdater.stop();
					}
					break;
				case Preparing:
					// Preparing counts as playing for the buttons and the ticker, and the position
					// is reset to 0:00 for the new track.
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					if (this.activity.timeUpdater != null && this.activity.timeText != null) {
						this.activity.timeUpdater.start();
						this.activity.timeText.setVisibility(View.VISIBLE);
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText("0:00");
					break;
				default:
					break;
				}
				// Whatever the state, the list is redrawn so rows can show the new state; a
				// missing adapter is skipped.
				adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					return;
				}
				return;
			} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				// One SEEK_POSITION value feeds both the bar progress and the formatted time, so
				// both must use the same units; without a bar only the time text changes.
				if (this.activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setTimeText(TimeFormatter.format(seekPosition));
					return;
				}
				int seekPosition2 = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				this.activity.setTimeText(TimeFormatter.format(seekPosition2));
				return;
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to no_track. A non-empty text is blanked
				// while the service is Stopped and the title isn't already no_track, which matches
				// the Stopped branch above.
				if (message == null || message.length() == 0) {
					message = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
					message = "";
				}
				this.activity.setTrackTitle(message);
				return;
			} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
				// TRACK_CHANGED is in the filter but causes no change here.
				return;
			} else {
				if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
					// An ERROR broadcast without a message leaves the current title in place.
					if (errorMessage != null) {
						this.activity.setTrackTitle(errorMessage);
						return;
					}
					return;
				}
				return;
			}
		}
	}
}
