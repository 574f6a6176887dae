/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio102508 screen.
 * State changes switch the play and pause buttons, reset or restart the progress display and
 * redraw the list rows. Position broadcasts move the seek bar and the time text, and text and
 * error broadcasts replace the title. The receiver reads and writes the activity's package-visible
 * fields directly. It drops every broadcast unless the service is playing this activity's
 * playlist.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102508$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio102508 activity;

	public Radio102508$AudioServiceReceiver(Radio102508 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// This guard covers all actions, including errors, so broadcasts about another playlist
		// leave this screen untouched.
		if (!activity.isPlayingThisPlaylist())
			return;

		if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
			String stateText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
			intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

			// Get the current state
			if (stateText == null)
				return;
			PlaybackState state;
			try {
				// The extra holds an enum constant name; valueOf throws on unknown text, and the
				// catch turns that into a silent return instead of a crash inside the receiver.
				state = PlaybackState.valueOf(stateText);
			} catch (IllegalArgumentException e) {
				return;
			}

			// Preparing and Stopped reset the bar to 0 and the time to "0:00". Paused is the only
			// state that starts the progress ticker; the other handled states stop it and make the
			// time view visible.
			switch (state) {
			case Preparing:
				if (activity.audioService != null)
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				
				activity.updatePlayPauseButtons(true);
				
				if (activity.progressTracker != null && activity.currentTimeView != null) {
					activity.progressTracker.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null)
					activity.seekBar.setProgress(0);
				
				activity.setTimeText("0:00");
				break;

			case Playing:
				// Refresh the title and time display
				activity.refreshPlaybackUi();

				activity.updatePlayPauseButtons(true);

				if (activity.progressTracker != null && activity.currentTimeView != null) {
					activity.progressTracker.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				break;

			case Paused:
				activity.updatePlayPauseButtons(false);
				if (activity.progressTracker != null) {
					activity.progressTracker.start();
				}
				break;

			case Stopped:
				// onStop sets seekBar to null, so the bar is looked up again here; without this, a
				// stop after a restart would leave the old position showing.
				if (activity.seekBar == null)
					activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					
				if (activity.seekBar != null)
					activity.seekBar.setProgress(0);
				
				activity.setTimeText("0:00");

				// Show the proper buttons
				activity.updatePlayPauseButtons(false);

				if (activity.progressTracker != null && activity.currentTimeView != null) {
					activity.progressTracker.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				
				// The title is blanked only when it is not already the no_track text, so that
				// placeholder stays visible after a stop.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					activity.setTrackTitle("");
				break;

			default:
				break;
			}

			// This runs after every state, handled or not, so the rows can show the new state of
			// the current item.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing position extra reads as 0. Both branches update the time text; only
				// this one also moves the bar.
				final int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setTimeText(TimeFormatter.format(position));
			} else {
				final int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormatter.format(position));
			}
		} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to no_track. Non-empty text is blanked while the
			// service reports Stopped, which keeps this branch consistent with the Stopped case
			// above.
			if (text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
				// Keep the title cleared once playback has stopped
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					text = "";
			}
			
			activity.setTrackTitle(text);
		} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to update for a track change
		} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
			// Get the error message
			String msg = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
			// Without a message the current title is kept.
			if (msg != null)
				activity.setTrackTitle(msg);
		}
	}
}
