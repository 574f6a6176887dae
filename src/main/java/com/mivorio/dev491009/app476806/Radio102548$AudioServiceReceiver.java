/*
 * Turns audio service broadcasts into UI updates on its Radio102548, and drops every broadcast
 * unless the service's playlist matches the activity's. State changes switch the buttons, ticker,
 * seek bar and title, then redraw the list. Position, now-playing text and error broadcasts update
 * the time, title and seek bar. It reads and sometimes fills the activity's shared view fields,
 * and any of them may be null.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102548$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity; every branch reads or writes its package-visible fields directly.
	 */
	final Radio102548 activity;

	public Radio102548$AudioServiceReceiver(Radio102548 activity) {
		super();
		this.activity = (activity);
	}

	/**
	 * Returns the activity's current service reference, which is null until bound and again after
	 * onDestroy, so callers check it each time.
	 */
	private AudioService audioService () {
		return activity.audioService;
	}

	@Override
	public void onReceive(Context context, Intent broadcast) {
		String action = broadcast.getAction();

		// Only update the UI while the service is using this activity's playlist
		if (activity.isPlaylistPlaying()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String state = broadcast
						.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");

				int playerType = broadcast.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlaybackState constant name, because Enum.valueOf
				// throws on null or on any unknown name.
				switch (PlaybackState.valueOf(state)) {
					case Preparing:
						if (audioService() != null) {
							activity.setTrackTitle(audioService().getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// Outside Paused the ticker is stopped and the time view set VISIBLE;
						// Paused is the one state that starts the ticker.
						if (activity.positionTicker != null) {
							if (activity.timeCurrentView != null) {
								activity.positionTicker.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}

						// Clear indicators
						SeekBar seekBar = activity.seekBar;
						// Preparing shows the new track from zero: the seek bar goes to 0 and the
						// time to 0:00.
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Playing:
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.positionTicker != null) {
							if (activity.timeCurrentView != null) {
								activity.positionTicker.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
						break;
					case Paused:
						// Switch button to PLAY option
						activity.updatePlayPauseButtons(false);
						if (activity.positionTicker != null) {
							activity.positionTicker.start();
						}
						break;
					case Stopped:
						// Set seek position to 0:00
						if (activity.seekBar == null) {
							// onStop nulls the activity's seekBar, so the Stopped branch looks it
							// up again before resetting it.
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						// Clear indicators
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");

						// Switch button to PLAY option
						activity.updatePlayPauseButtons(false);
						if (activity.positionTicker != null) {
							if (activity.timeCurrentView != null) {
								activity.positionTicker.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}

						// The title is cleared after a stop unless it already shows the no-track
						// string, which is kept.
						if (activity.statusText != null && !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}

				// Redraw the list
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// Every STATE_CHANGED ends with a redraw so the list rows show the new playback
				// state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				SeekBar seekBar = activity.seekBar;
				if (seekBar != null) {
					// Update position
					int seekPosition = broadcast
							.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					// SEEK_POSITION defaults to 0 when absent; the time text is updated even when
					// no seek bar exists.
					seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = broadcast
							.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = broadcast.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// If no track, reset to "no track" text
				if (nowPlaying == null || nowPlaying.length() == 0) {
					// Example: an empty extra shows the no-track string. A non-empty one that
					// arrives while the service is Stopped, and while the title is not that
					// string, becomes an empty title.
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(
						activity.getString(R.string.no_track))) {
					// If playback stopped, clear the text unless it shows "no track"
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for track changes
			} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				String error = broadcast.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				// A null error message leaves the title unchanged.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
