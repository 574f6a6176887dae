/*
 * Relays playback broadcasts from the audio service to the Radio102561 activity, updating its
 * track title, time text, seek bar, play and pause buttons and progress ticker. Every broadcast is
 * ignored unless the activity's playlist matches the one the service holds. State changes start or
 * stop the ticker and then redraw the list, while position, now-playing text and error broadcasts
 * each update one part of the display.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102561$AudioServiceReceiver extends BroadcastReceiver {
	final Radio102561 radio;
	
	/**
	 * The activity is the only state this receiver uses; Radio102561 creates and registers it in
	 * onStart and unregisters it in onStop.
	 */
	public Radio102561$AudioServiceReceiver(final Radio102561 pActivity) {
		radio = pActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// This is checked before the action is matched, so with no bound service, or a service
		// playing another playlist, no broadcast changes the screen.
		if (!radio.isPlayingPlaylist()) return;
		if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
			final String stateName =
					intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
			final int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
			// Enum valueOf throws if the extra is null or names no PlaybackState constant, so
			// every STATE_CHANGED sender must supply a valid state name.
			final PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
			// Preparing resets the display to the start of a track: the title comes from the
			// service, the seek bar and time go to zero and the ticker starts.
			case Preparing:
				if (radio.audioService != null) {
					radio.setTrackTitle(radio.audioService.getNowPlayingText());
				}
				radio.updatePlayControls(true);
				radio.startProgressTicker();
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(0);
				}
				radio.setTimeText("0:00");
				break;
			case Stopped:
				radio.setSeekZero();
				radio.updatePlayControls(false);
				if (radio.progressTicker != null) radio.progressTicker.stop();
				// The title is cleared only when it isn't already the no-track text, so that
				// message stays on screen after a stop.
				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					radio.setTrackTitle("");
				}
				break;
			case Playing:
				radio.refreshPlayback();
				radio.updatePlayControls(true);
				radio.startProgressTicker();
				break;
			case Paused:
				radio.updatePlayControls(false);
				// Paused and Stopped stop the ticker; Preparing and Playing start it again.
				if (radio.progressTicker != null) radio.progressTicker.stop();
				break;
			default:
				break;
			}
			// This runs after every state case so the rows redraw with the new state; the cast
			// relies on the adapter set by updateList being a BaseAdapter.
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
			// The seek bar is optional, but the time text is updated either way from the
			// SEEK_POSITION extra, which defaults to 0.
			if (radio.seekBar != null) {
				final int position = intent.getIntExtra(
						"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				final int position = intent.getIntExtra(
						"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				radio.setTimeText(TimeFormatter.format(position));				
			}
		} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String title = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
			// A missing or empty title falls back to the no-track string, which is shown as is.
			if (title == null || title.length() == 0) {
				title = radio.getString(R.string.no_track);
			} else {
				// A stopped service clears the title unless it already shows "no track".
				if (radio.audioService != null) {
					final PlaybackState state = radio.audioService.getState();
					if (state == PlaybackState.Stopped) {
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							title = "";
						}
					}
				}
			}
			radio.setTrackTitle(title);
		} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the current title unchanged.
			if (error != null) {
				radio.setTrackTitle(error);				
			}
		}
	}
}
