/*
 * Keeps the radio screen's playback controls in step with broadcasts from the audio service. It
 * writes straight into the owning activity's package-visible fields (seekBar, progressTimer,
 * timeCurrentView, statusText) and calls its helpers. Every broadcast is dropped unless the
 * activity's playlist matches the one the service holds, so playback started from another playlist
 * never moves these controls. State changes drive the play/pause buttons, the progress ticker and
 * the elapsed-time label, then redraw the list. Position, now-playing text and error broadcasts
 * touch only the seek bar, the time or the title.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Radio102562$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Set once at construction; every UI change made by this receiver goes through this activity.
	 */
	final Radio102562 activity;

	public Radio102562$AudioServiceReceiver(Radio102562 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent arg)
	{
		String action = arg.getAction();
		// isPlayingPlaylist needs a bound service and a matching playlist, so anything that
		// arrives before the service connects is ignored.
		if (activity.isPlayingPlaylist())
		{
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
			{
				String stateValue = arg.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				arg.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the state extra is missing or names no PlaybackState
				// constant.
				PlaybackState state = PlaybackState.valueOf(stateValue);
				switch (state)
				{
					// A preparing track takes its title from the service, shows the pause layout,
					// starts the ticker and resets the seek bar and time to 0:00 before any
					// position broadcast arrives.
					case Preparing:
					{
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						// The ticker is started only when the time label exists, and the label is
						// made visible together with it.
						if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
						{
							activity.progressTimer.start();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					}

					case Playing:
					{
						// updateNowPlaying re-reads the position and, while the service reports
						// playing, posts progressUpdater one second later.
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
						{
							activity.progressTimer.start();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					}

					// Pausing keeps the seek bar and time where they are; only the ticker stops.
					case Paused:
					{
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null)
							activity.progressTimer.stop();
						break;
					}

					case Stopped:
					{
						// onStop nulls seekBar, so it is looked up again here before being reset.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						
						activity.updatePlayPauseButtons(false);
						if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
						{
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is blanked on stop unless it already reads the no-track
						// string, which is kept.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					}
				}
				
				// The list adapter is cast to BaseAdapter so the rows redraw with the new playback
				// state.
				ListAdapter adapter = activity.getListAdapter();
		        if (adapter != null)
		        {
	            	BaseAdapter baseAdapter = (BaseAdapter)adapter;
	            	baseAdapter.notifyDataSetChanged();
		        }
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))
			{
				// The position extra defaults to 0 when absent; without a seek bar only the time
				// label is updated.
				if (activity.seekBar != null)
				{
					int position = arg.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					int position = arg.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = arg.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string; real text is blanked while
				// the service is stopped, unless the status already reads no track.
				if ((text == null) || (text.length() == 0))
					text = activity.getString(R.string.no_track);
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped))
				{
					// Clear the text while stopped unless the status shows no track
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
						text = "";
				}
				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))
			{
				// A null error message leaves the current title unchanged.
				String errorMessage = arg.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}

}
