/*
 * Turns broadcasts from the audio service into updates of the radio activity's play controls,
 * track title, time text and list rows. Every broadcast is dropped unless the service's playlist
 * matches the activity's playlist, so events about another playlist leave this screen alone. The
 * receiver writes straight into the activity's package-visible fields and calls its setters, so it
 * relies on running on the thread that owns those views, which is where onReceive runs for a
 * receiver registered from the activity without a handler.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102567$AudioServiceReceiver
		extends BroadcastReceiver
{
	/**
	 * Activity whose views, fields and service reference this receiver updates; fixed at
	 * construction.
	 */
	final Radio102567 activity;

	public Radio102567$AudioServiceReceiver(Radio102567 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Evaluated once per broadcast: with no bound service or no playlist this is false and the
		// whole broadcast is ignored.
		boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
		if (isPlayingThisPlaylist)
		{
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
			{
				String stateString = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				@SuppressWarnings("unused")
				int type = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// valueOf needs the extra to be the exact name of a PlaybackState constant; a
				// missing extra or any other name throws instead of reaching the default branch.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state)
				{
					// Preparing shows the pause control and rewinds the seek bar and time text to
					// the start of the new track, taking the title from the service when it is
					// bound.
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						// The Paused branch starts this ticker; the other branches stop it and
						// make the time view visible again, but only when both the ticker and the
						// view exist.
						if (activity.progressUpdater != null && activity.timeCurrentView != null)
						{
							activity.progressUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						break;
					case Stopped:
						// The seek bar may not have been looked up yet, or onStop may have cleared
						// it, so Stopped fetches it again before rewinding it.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null && activity.timeCurrentView != null)
						{
							activity.progressUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						String currentText = activity.statusText;
						// The title is blanked unless it already shows the no_track text, so a
						// stopped player keeps that placeholder but drops a stale track name.
						if (currentText != null && !currentText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.timeCurrentView != null)
						{
							activity.progressUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null)
							activity.progressUpdater.start();
						break;
					default:
						break;
				}

				// The adapter re-renders its rows after every state change so the list reflects
				// the service's new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The position defaults to 0 when the extra is missing; the seek bar takes the
					// raw value and TimeFormatter turns the same value into the time text.
					int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no_track string. A real title is
				// replaced by an empty string while the service is stopped, unless the current
				// title is the no_track text, which matches what the Stopped branch does.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = activity.getString(R.string.no_track);
				else
				{
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
					{
						String currentText = activity.statusText;
						if (currentText != null && !currentText.equals(activity.getString(R.string.no_track)))
							nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				// An error replaces the title only when a message is supplied; without one the
				// title stays as it was.
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}
}
