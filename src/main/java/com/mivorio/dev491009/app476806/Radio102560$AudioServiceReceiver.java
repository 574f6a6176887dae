/*
 * Keeps the radio activity's playback controls in step with the audio service's broadcasts.
 * onReceive drops every broadcast unless the service's playlist matches the activity's playlist,
 * then branches on the action. State changes reset or refresh the seek bar, time text, play/pause
 * buttons and progress ticker, then redraw the list. Position changes move the seek bar and time
 * text, while now-playing text and error broadcasts set the track title. The receiver reads and
 * writes the activity's package-visible fields directly, so those fields are state it shares with
 * the activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102560$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor; every view this receiver touches is reached through it.
	 */
	final Radio102560 activity;

	public Radio102560$AudioServiceReceiver(Radio102560 radio) {
		super();
		activity = radio;
	}

	@Override public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		final Radio102560 activity = this.activity;
		// Broadcasts about some other playlist are ignored, so playback started from elsewhere
		// does not repaint these controls.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String value = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException if the extra names no PlaybackState
				// constant, and NullPointerException if the extra is missing.
				PlaybackState state = PlaybackState.valueOf(value);
				switch (state) {
				case Stopped:
					// Looked up lazily because the activity's onStop clears the field; the lookup
					// may still yield null.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					// Stopping the ticker and forcing the time view visible leaves the time shown
					// steadily once playback stops.
					if (activity.progressUpdater != null) {
						if (activity.currentTimeView != null) {
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// Clears the title unless it already is the no-track placeholder. For example,
					// a previous title of "Song A" becomes "", but the placeholder stays as it is.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// Paused is the only state that starts the ticker here; Stopped, Playing and
				// Preparing stop it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null) {
						if (activity.currentTimeView != null) {
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Preparing:
					// The title comes from the service before playback begins, and the position is
					// reset to zero just as it is for Stopped.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null) {
						if (activity.currentTimeView != null) {
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				default:
					break;
				}
				// Rows are redrawn after every state broadcast; the cast assumes the list adapter
				// is a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra becomes 0. The same value drives both the seek bar and the
					// time text, so the seek bar's range has to use the unit that
					// TimeFormatter.format reads.
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no-track placeholder. Otherwise, while the
				// service is stopped, any title other than the placeholder turns into "". For
				// example, with the service stopped, an old title of "Song A" and new text "Song
				// B", the title is set to "".
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) &&
						(activity.audioService.getState() == PlaybackState.Stopped)) {

						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
