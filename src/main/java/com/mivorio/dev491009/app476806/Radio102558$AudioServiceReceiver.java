/*
 * Receives playback broadcasts from the audio service and mirrors them into the owning activity's
 * controls: the seek bar, elapsed time, play and pause buttons, track title and list rows. Every
 * broadcast is ignored unless isPlayingThisPlaylist reports that the service is playing the
 * activity's playlist. The action string chooses the branch. STATE_CHANGED parses a PlaybackState
 * name from its extra and then refreshes the list adapter so the rows redraw for the new state.
 * The receiver reads and writes the activity's package-private fields directly, so any of those
 * fields may be null when a broadcast arrives, and each branch checks or lazily looks them up.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102558$AudioServiceReceiver extends BroadcastReceiver {
	final Radio102558 activity;

	public Radio102558$AudioServiceReceiver(Radio102558 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only respond to broadcasts of services associated with this playlist 
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String newState = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that matches no constant
				// and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(newState);
				switch (state) {
					case Stopped:
						// The activity clears seekBar in onStop, so the bar is looked up again
						// here before it is reset to zero.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);						
						}
						activity.setElapsedText("0:00");
						activity.updatePlayPauseButtons(false);
						// The ticker is started only in the Paused branch. Every other state stops
						// it and forces the elapsed-time view visible.
						if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// When stopped, a null status or the "no track" text is kept, and any
						// other title is blanked.
						if ((activity.statusText == null) || (activity.statusText.equals(activity.getString(R.string.no_track)))) {
							;	// do nothing
						}
						else {
							activity.setTrackTitle("");
						}
						break;
						
					case Preparing:
						// Preparing shows the service's now-playing text straight away and puts up
						// the pause button; updatePlayPauseButtons still hides it unless this
						// playlist is the one playing.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setElapsedText("0:00");
						break;

					case Playing:
						// Playing hands the title, elapsed time, progress polling and buttons to
						// the activity's shared refresh routine.
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
						break;

					default:
						break;
				}

				// Rows render per-track playback state, so the whole list is redrawn after any
				// state change.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}

			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				// The elapsed text is updated from the same position extra whether or not a seek
				// bar exists; a missing extra counts as position 0.
				if (activity.seekBar != null) {
					int progress = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					activity.setElapsedText(TimeFormatter.format(progress));
				}
				else {
					int progress = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setElapsedText(TimeFormatter.format(progress));
				}
			}
			
			else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newTitle = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// A null or empty title becomes the "no track" text. A real title arriving while
				// the service is stopped is blanked unless the current status is null or already
				// the "no track" text. For example, status "Song A" with the service stopped and a
				// broadcast of "Song B" leaves the title empty, while a null status would show
				// "Song B".
				if ((newTitle == null) || (newTitle.length() == 0)) {
					newTitle = activity.getString(R.string.no_track);
				}
				else {
					if ((activity.audioService != null) &&
						(activity.audioService.getState() == PlaybackState.Stopped)) {
						// If stopped and the status is not the "no track" text, then clear it out
						if ((activity.statusText == null) || (activity.statusText.equals(activity.getString(R.string.no_track)))) {
							;	// do nothing
						}
						else {
							newTitle = "";
						}
					}
				}

				activity.setTrackTitle(newTitle);
			}
			
			else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			}
		
			else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				// Error messages replace the track title; a broadcast without a message leaves the
				// title unchanged.
				String status = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (status != null) {
					activity.setTrackTitle(status);
				}
			}
		}
	}
}
