/*
 * Updates the activity's playback controls from the audio service's broadcasts, but only while the
 * service is playing the activity's own playlist. A state change sets the play/pause buttons, seek
 * bar, time text and title, and starts or stops the periodic timer. Position, now-playing text and
 * error broadcasts update only the seek bar, time or title. The activity's package-visible fields
 * are read and written directly, so a view the activity looks up lazily may be found here first.
 * Only a state change refreshes the list adapter afterwards.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102497$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio102497 activity;

	public Radio102497$AudioServiceReceiver(final Radio102497 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();
		boolean updateList = false;

		// Broadcasts are ignored entirely when the service's playlist does not match the
		// activity's, so playback started elsewhere never moves these controls.
		if (activity.isPlayingCurrentPlaylist())
		{
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
			{
				updateList = true;
				String state = intent
						.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the extra is missing, so every STATE_CHANGED sender
				// must include a valid state name.
				PlaybackState playbackState = PlaybackState
						.valueOf(state);
				switch (playbackState)
				{
				// Paused restarts the periodic timer, while Stopped, Playing and Preparing stop it
				// and force the time view visible; the timer is only stopped when the time view
				// has already been found.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.periodicTimer != null)
					{
						activity.periodicTimer.start();
					}
					break;

				case Stopped:
					// The seek bar is looked up here when the activity has no cached reference,
					// because the activity's onStop clears it.
					if (activity.seekBar == null)
					{
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);

					activity.setTimeText("0:00");

					activity.updatePlayPauseButtons(false);

					if (activity.periodicTimer != null)
					{
						if (activity.currentTimeView != null)
						{
							activity.periodicTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					// The title is blanked only when it is not already the no-track text, so a
					// stop leaves that placeholder in place.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track)))
					{
						activity.setTrackTitleText("");
					}
					break;

				case Playing:
					activity.updateNowPlaying();

					activity.updatePlayPauseButtons(true);

					if (activity.periodicTimer != null)
					{
						if (activity.currentTimeView != null)
						{
							activity.periodicTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;

				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitleText(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					if (activity.periodicTimer != null)
					{
						if (activity.currentTimeView != null)
						{
							activity.periodicTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");

					break;

				default:
					break;
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED"
					.equals(action))
			{
				updateList = false;
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra(
							"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);

					activity.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra(
							"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action))
			{
				updateList = false;
				String nowPlaying = intent
						.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no-track string; otherwise, if the
				// service has stopped and the title shows something other than that placeholder,
				// the title is cleared rather than showing the broadcast text.
				if (nowPlaying == null || nowPlaying.length() == 0)
					nowPlaying = activity.getString(R.string.no_track);
				else if (activity.audioService != null
						&& activity.audioService
								.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					nowPlaying = "";
				activity.setTrackTitleText(nowPlaying);
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED"
					.equals(action))
			{
				updateList = false;
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))
			{
				updateList = false;
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitleText(errorMessage);
				}
			}

			// Only the STATE_CHANGED branch sets this flag, so list rows redraw just when the
			// playback state changes.
			if (updateList)
			{
				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}
	}

}
