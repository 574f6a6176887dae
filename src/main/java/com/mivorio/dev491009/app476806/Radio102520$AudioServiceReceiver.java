/*
 * Turns audio service broadcasts into updates on the owning Radio102520 screen, but only while the
 * service is playing the screen's own playlist. Each broadcast is matched on its action string. A
 * state change updates the play/pause buttons, the blinking of the elapsed time, the progress and
 * the title, then redraws the list. A position change updates the seek bar and the elapsed text. A
 * text change or an error rewrites the track title. All state lives on the activity, which this
 * receiver reads and calls through package-private fields and methods.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for events we need to know about.
 */
public class Radio102520$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor; onStart registers the receiver and onStop unregisters it, so
	 * the activity outlives every callback.
	 */
	final Radio102520 activity;

	public Radio102520$AudioServiceReceiver(Radio102520 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingPlaylist compares playlists with matches() rather than identity, so a rebuilt
		// copy of the same playlist still counts.
		if (!activity.isPlayingPlaylist()) {
			// Audio Service is playing something else
			return;
		}

		String newText = null;

		if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
			String s = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
			intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
			// PlaybackState.valueOf throws on a null or unknown name, so the STATE extra must hold
			// an exact constant name.
			switch (PlaybackState.valueOf(s)) {
			case Stopped:
			{
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.stopBlinking();
				if (activity.statusText != null) {
					// The title is cleared on stop unless it already shows the "no track" message,
					// which is left visible.
					if (!activity.statusText.equals(activity.getString(R.string.no_track))) activity.setTrackTitle("");
				}
			}	break;
			case Preparing:
			{
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				activity.stopBlinking();
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setElapsedText("0:00");
			}	break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startBlinking();
				break;
			case Playing:
				activity.refreshPlaybackUi();
				activity.updatePlayPauseButtons(true);
				activity.stopBlinking();
				break;
			default:
				break;
			}

			// If the player state changed, then we need to rebind data
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
			// The elapsed text is updated whether or not the seek bar exists; the bar is moved
			// only when present.
			if (activity.seekBar != null) {
				int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(pos);
				activity.setElapsedText(TimeFormatter.format(pos));
			} else {
				int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				activity.setElapsedText(TimeFormatter.format(pos));
			}
		}
		else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			newText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the "no track" message. While the service is
			// stopped, a real text is blanked unless the title currently shows "no track", in
			// which case the new text replaces it.
			if (newText == null || newText.length() == 0) {
				newText = activity.getString(R.string.no_track);
			} else if (activity.audioService != null
					&& activity.audioService.getState() == PlaybackState.Stopped
					&& activity.statusText != null) {
				if (!activity.statusText.equals(activity.getString(R.string.no_track))) newText = "";
			}
			activity.setTrackTitle(newText);
		}
		else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do when the track changes
		}
		else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
			// A missing message leaves the title unchanged.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}

}
