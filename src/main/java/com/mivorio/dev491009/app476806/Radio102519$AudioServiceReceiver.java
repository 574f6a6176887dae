/*
 * Turns playback-service broadcasts into screen updates on the radio activity. State changes
 * toggle the play and pause buttons, start or stop the progress ticker and reset the seek bar.
 * Position updates move the seek bar and the elapsed-time text. Now-playing text and error
 * messages become the track title. Every broadcast is dropped unless the activity's playlist
 * matches the service's. The receiver writes straight into the activity's package-private view
 * fields, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102519$AudioServiceReceiver extends BroadcastReceiver {

	final Radio102519 radio;

	public Radio102519$AudioServiceReceiver(Radio102519 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlaybackActive is true only when the service is bound and plays the playlist this
		// activity shows, so broadcasts about any other list change nothing here.
		if (radio.isPlaybackActive()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or is not a constant name, so
				// senders must always supply a valid state.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch(state) {
				case Playing:
					radio.updateNowPlayingUi();
					radio.updatePlayPauseButtons(true);
					if (radio.screenTimer != null && radio.timeCurrentView != null) {
						radio.screenTimer.start();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.screenTimer != null && radio.timeCurrentView != null) {
						radio.screenTimer.start();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.screenTimer != null) {
						radio.screenTimer.stop();
					}
					break;
				case Stopped:
					// onStop nulls seekBar, so Stopped looks it up again so that the reset to zero
					// still reaches the view.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.screenTimer != null && radio.timeCurrentView != null) {
						radio.screenTimer.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it is not already the no-track placeholder,
					// so that message stays visible after a stop.
					if (!(radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track)))) {
						radio.setTrackTitle("");
					}
					break;
				}
				// The list is redrawn after every STATE_CHANGED broadcast, whichever case matched.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				// The time text is updated in both branches; only the seek bar move needs the view
				// to exist.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. While the service is
				// stopped, a real title is blanked unless the placeholder is showing, matching the
				// Stopped case.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
