/*
 * Relays the audio playback service's broadcasts to the list activity's player controls. The
 * receiver acts only while the activity's playlist is the one the service holds; otherwise every
 * broadcast is dropped. A state change updates the play and pause buttons, the blinking of the
 * elapsed time, the seek bar and the list rows. A position change moves the seek bar and the time
 * text. Now-playing text and error messages become the track title shown in the controls.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102533$AudioServiceReceiver extends BroadcastReceiver {
	final Radio102533 activity;

	public Radio102533$AudioServiceReceiver(Radio102533 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent i) {
		String action = i.getAction();
		// This guard comes first, so a service playing some other playlist cannot overwrite this
		// screen's title, time or buttons.
		if (!activity.isPlayingThisPlaylist()) {
		} else if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = i
					.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
			int playerType = i.getIntExtra(
					"com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState
			// constant, and NullPointerException when the STATE extra is missing.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
			case Preparing:
				if (activity.audioService != null)
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlinking();
				if (activity.seekBar != null)
					activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				activity.resetPosition();
				activity.updatePlayPauseButtons(false);
				activity.stopTimeBlinking();
				// When a track stops, the title is cleared unless it already shows the no-track
				// text, so that message stays visible.
				if (activity.statusText != null
						&& !activity.statusText
						.equals(activity.getString(R.string.no_track)))
					activity.setTrackTitle("");
				break;
			case Playing:
				activity.updatePlaybackUi();
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlinking();
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startTimeBlinking();
				break;
			default:
				break;
			}
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED"
				.equals(action)) {
			if (activity.seekBar != null) {
				int position = i.getIntExtra(
						"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			} else {
				int position = i.getIntExtra(
						"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
		} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			String s = i
					.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
			// A missing or empty text becomes the no-track string. Text that arrives while the
			// service is stopped is blanked, unless the title already reads no-track. For example,
			// stopped with the title "Song A" gives an empty title.
			if (!(s == null) && s.length() != 0) {
				if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					s = "";
				}
			} else {
				s = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(s);
		} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
			final String errorMessage = i
					.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
			if (errorMessage != null)
				activity.setTrackTitle(errorMessage);
		}
	}
}
