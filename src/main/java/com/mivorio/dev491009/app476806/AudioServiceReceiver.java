/*
 * Turns playback-service broadcasts into updates on the Radio102504 screen. State changes drive
 * the play and pause buttons, the progress ticker and the seek bar. Position changes move the seek
 * bar and the time label, and now-playing text and error broadcasts set the track title. Every
 * broadcast is dropped unless the activity reports that the service is playing its own playlist.
 * The receiver reads and writes the activity's package-visible fields directly, so it is only
 * registered between the activity's onStart and onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Radio102504 activity;

	public AudioServiceReceiver(Radio102504 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// isPlayingThisPlaylist is false while the service is unbound or holds a different
		// playlist, so broadcasts about other playback leave this screen untouched.
		if (!activity.isPlayingThisPlaylist()) {
			// Ignore stuff when it isn't us
		} else if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
			String value = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
			intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
			// valueOf needs the exact name of a PlaybackState constant: an unknown name throws
			// IllegalArgumentException and a missing STATE extra throws NullPointerException.
			PlaybackState state = PlaybackState.valueOf(value);
			BaseAdapter adapter;
			switch (state) {
			case Stopped:
				activity.resetProgress();
				activity.updatePlayButtons(false);
				if (activity.progressTicker != null) {
					if (activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
				}
				// On stop the title is blanked, unless it already shows the no-track text, which
				// is kept.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayButtons(true);
				if (activity.progressTicker != null) {
					if (activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				break;
			case Playing:
				activity.updateProgress();
				activity.updatePlayButtons(true);
				if (activity.progressTicker != null) {
					if (activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Paused is the one state that starts the ticker; Stopped, Preparing and Playing stop
			// it and force the time label visible.
			case Paused:
				activity.updatePlayButtons(false);
				if (activity.progressTicker != null) {
					activity.progressTicker.start();
				}
				break;
			}
			// Every row is redrawn after each state broadcast so that the list shows the new
			// state; a null adapter, meaning the list is not built yet, is skipped.
			adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
			// Both branches set the time label from the same extra, which defaults to 0 (shown as
			// 0:00); only the first also moves the seek bar.
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setTimeText(TimeFormatter.format(position));
			} else {
				final int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormatter.format(position));
			}
		} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String name = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
			// A non-empty name is blanked while the service is stopped and the title is not the
			// no-track text. A null or empty name is replaced by the no-track text.
			if (name != null && name.length() != 0) {
				if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					name = "";
				}
			} else {
				name = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(name);
		} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
			// A null message leaves the current title in place.
			if (message != null) {
				activity.setTrackTitle(message);
			}
		}
	}
}
