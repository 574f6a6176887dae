/*
 * Mirrors the audio service's broadcasts onto the radio activity's controls, but only while the
 * service holds a playlist that matches the activity's own. State changes swap the play and pause
 * buttons, reset the seek bar and time text, and start or stop the playback ticker. Position
 * updates move the seek bar and time text, and now-playing text and error messages replace the
 * track title. It reads and writes the activity's package-private fields directly, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102509$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio102509 radio;
	
	public Radio102509$AudioServiceReceiver(Radio102509 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts are dropped entirely when the service's playlist does not match this screen's
		// playlist, so playback started elsewhere never moves these controls.
		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String stateEx = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				int playerTypeEx = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

				// Enum.valueOf needs the STATE extra to be the exact name of a PlaybackState
				// constant; a missing or unknown name throws here.
				switch (PlaybackState.valueOf(stateEx)) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					
					// Passing true shows the pause button; updatePlayPauseButtons also re-checks
					// that the playlists match, which the outer check has already ensured.
					radio.updatePlayPauseButtons(true);
					
					// Stopping the ticker and then forcing the time text visible leaves the time
					// shown once the paused state ends; the Playing and Stopped cases repeat this.
					if (radio.playbackTimer != null && radio.timeCurrentText != null) {
						radio.playbackTimer.stop();
						radio.timeCurrentText.setVisibility(View.VISIBLE);
					}

					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					
					radio.setTimeText("0:00");
					break;
				case Playing:
					Radio102509 tempThis = radio;
					
					// updateNowPlaying refreshes the time text and buttons from the service and,
					// while the service is playing, schedules the position timer.
					radio.updateNowPlaying();
					
					radio.updatePlayPauseButtons(true);
					
					if (radio.playbackTimer != null && radio.timeCurrentText != null) {
						radio.playbackTimer.stop();
						radio.timeCurrentText.setVisibility(View.VISIBLE);
					}
					break;
				// This is the only state that starts the ticker, and it keeps running until a
				// later Preparing, Playing or Stopped broadcast stops it.
				case Paused:
					radio.updatePlayPauseButtons(false);
					
					if (radio.playbackTimer != null) {
						radio.playbackTimer.start();
					}
					break;
				case Stopped:
					// The activity drops its seek bar reference in onStop, so it is looked up
					// again before being reset.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					
					if (radio.playbackTimer != null && radio.timeCurrentText != null) {
						radio.playbackTimer.stop();
						radio.timeCurrentText.setVisibility(View.VISIBLE);
					}
					
					// The title is cleared only when some text other than the no_track string is
					// showing; a null statusText leaves the title untouched.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}						
					break;
				default:
					break;
				}
				
				// Rows are redrawn after every state change so that they reflect the new playback
				// state; the cast relies on the list adapter being a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else  if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				// With a seek bar, both the bar and the time text follow the position; without
				// one, only the time text is updated.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					Radio102509 tempThis = radio;
					
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio102509 tempThis = radio;

				String nowPlayingEx = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no_track string. Non-empty text is
				// blanked while the service is stopped, unless the title already reads no_track.
				// For example, a stopped service with the title "Listening to X" leads to an empty
				// title.
				if (nowPlayingEx == null || nowPlayingEx.length() == 0) {
					nowPlayingEx = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						nowPlayingEx = "";
					}
				}
				
				radio.setTrackTitle(nowPlayingEx);
			} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				String messageEx = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				
				if (messageEx != null) {
					radio.setTrackTitle(messageEx);
				}
			}
		}
	}
}
