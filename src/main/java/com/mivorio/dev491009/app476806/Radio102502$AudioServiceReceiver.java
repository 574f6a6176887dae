/*
 * Dispatches on the intent action. STATE_CHANGED selects preparing, stopped, playing or paused
 * handling, which sets the title, the play/pause buttons, the time text and the blinking.
 * POSITION_CHANGED moves the seek bar and time text, while NOW_PLAYING_TEXT_CHANGED and ERROR
 * change the title line. Every update goes through the activity's package-private fields and its
 * static helpers, so the receiver must be built with the activity it changes.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Watches broadcasts sent by the AudioService and updates the player controls.
 */
public class Radio102502$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields each broadcast updates; supplied by the constructor.
	 */
	final Radio102502 activity;

	public Radio102502$AudioServiceReceiver(Radio102502 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A broadcast is dropped unless the service is playing this activity's playlist, so events
		// about another list never touch this screen.
		if (activity.isServicePlaylistActive()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateValue);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						Radio102502.showTrackTitle(activity, activity.audioService.getNowPlayingText());
					}
					Radio102502.showPlayState(activity, true);
					Radio102502.stopBlinking(activity);

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio102502.showTime(activity, "0:00");
					break;
				// The title is blanked only when it is not already the no_track text, so that
				// message stays visible after a stop.
				case Stopped:
					Radio102502.resetProgress(activity);
					Radio102502.showPlayState(activity, false);
					Radio102502.stopBlinking(activity);

					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						Radio102502.showTrackTitle(activity, "");
					}
					break;
				case Playing:
					Radio102502.hasSeekBar();
					Radio102502.hasTimeDisplay();
					activity.updateNowPlaying();
					Radio102502.showPlayState(activity, true);
					Radio102502.stopBlinking(activity);
					break;
				// A paused player keeps the last time text and makes it blink.
				case Paused:
					Radio102502.showPlayState(activity, false);
					Radio102502.startBlinking(activity);
					break;
				default:
					break;
				}

				// After any state change the list is redrawn so its rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio102502.showTime(activity, Radio102502.formatTime(position));
				} else {
					Radio102502.hasTimeDisplay();
					int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					Radio102502.showTime(activity, Radio102502.formatTime(position));
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio102502.showsNowPlayingText();
				String newTitle = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. A real text is blanked while the service
				// is stopped, unless no_track is already on screen.
				if (newTitle != null && newTitle.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						newTitle = "";
					}
				} else {
					newTitle = activity.getString(R.string.no_track);
				}

				Radio102502.showTrackTitle(activity, newTitle);
			} else if (!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED passes through with no effect; ERROR replaces the title with its
				// message when one is sent.
				String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					Radio102502.showTrackTitle(activity, errorMessage);
				}
			}
		}

	}
}
