package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates this activity's controls from AudioService broadcasts. Every broadcast is ignored unless
 * the service is on this activity's playlist, so events for another playlist never change this
 * screen.
 */
public class Radio102526$AudioServiceReceiver	extends BroadcastReceiver
{
	final Radio102526 radio;

	public Radio102526$AudioServiceReceiver(Radio102526 parentActivity)
	{
		this.radio = parentActivity;
	}

	@Override
	public void onReceive(	Context context,
					Intent intent)
	{
		String action = intent.getAction();

		if (radio.isPlayingThisPlaylist())
		{
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
			{
				// Set the state of the play button
				String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");

				// Enum valueOf throws on a null or unknown name, so STATE must carry a
				// PlaybackState constant name.
				switch (PlaybackState.valueOf(state))
				{
					// Preparing resets the seek bar and elapsed text to zero and shows the pause
					// button.
					case Preparing:

						if (radio.audioService != null)
						{
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}

						radio.updatePlayButtons(true);

						// Stop blinking and show the elapsed time
						if (radio.progressTicker != null)
						{
							if (radio.timeCurrent != null)
							{
								radio.progressTicker.stop();
								radio.timeCurrent.setVisibility(View.VISIBLE);
							}
						}

						// Set the progress bar to all the way to the left
						if (radio.seekBar != null)
						{
							radio.seekBar.setProgress(0);
						}

						radio.setElapsedText("0:00");

						break;

					// While paused the play button is shown and the elapsed time blinks.
					case Paused:

						radio.updatePlayButtons(false);

						// Blink the elapsed time while paused
						if (radio.progressTicker != null)
						{
							radio.progressTicker.start();
						}

						break;

					case Playing:

						radio.updateNowPlaying();

						radio.updatePlayButtons(true);
						
						if (radio.progressTicker != null)
						{
							if (radio.timeCurrent != null)
							{
								radio.progressTicker.stop();
								radio.timeCurrent.setVisibility(View.VISIBLE);
							}
						}

						break;

					case Stopped:

						// Set the progress bar to all the way to the left
						if (radio.seekBar == null)
						{
							// The seek bar is looked up only in the Stopped case; the other cases
							// use it only if it is already set.
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}

						if (radio.seekBar != null)
						{
							radio.seekBar.setProgress(0);
						}

						radio.setElapsedText("0:00");

						// Put the play button into the play state.
						radio.updatePlayButtons(false);

						// Stop blinking and show the elapsed time
						if (radio.progressTicker != null)
						{
							if (radio.timeCurrent != null)
							{
								radio.progressTicker.stop();

								radio.timeCurrent.setVisibility(View.VISIBLE);
							}
						}

						// Clear the track title unless it shows "no track"
						if (radio.statusText != null)
						{
							if (!radio.statusText.equals(radio.getString(R.string.no_track)))
							{
								radio.setTrackTitle("");
							}
						}

						break;
				}

				// Refresh the list so the icon of the currently playing item is up to date.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))
			{
				// Update the seek bar
				if (radio.seekBar != null)
				{
					// The same position, default 0, drives both the seek bar and the elapsed text.
					int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

					radio.seekBar.setProgress(pos);

					radio.setElapsedText(TimeFormatter.format(pos));
				}
				else
				{
					int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

					radio.setElapsedText(TimeFormatter.format(pos));
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Update the text
				String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

				if ((text == null ||
					text.length() == 0))
				{
					// An empty text is shown as "no track".
					text = radio.getString(R.string.no_track);
				}
				else
				{
					// When stopped, clear the title unless it shows "no track"
					if (radio.audioService != null)
					{
						if (radio.audioService.getState() == PlaybackState.Stopped)
						{
							if (radio.statusText != null)
							{
								if (!radio.statusText.equals(radio.getString(R.string.no_track)))
								{
									text = "";
								}
							}
						}
					}
				}

				radio.setTrackTitle(text);
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update for a track change.
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");

				if (errorMessage != null)
				{
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
