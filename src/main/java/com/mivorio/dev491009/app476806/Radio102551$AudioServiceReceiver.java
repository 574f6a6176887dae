/*
 * Copies audio service broadcasts onto the Radio102551 screen. A playback state change sets the
 * play and pause buttons, the seek bar, the elapsed-time text and the progress ticker. A position
 * update moves the seek bar and the time text, a now-playing change sets the title, and an error
 * shows its message. Nothing is applied unless radio.isPlaybackActive() holds, so broadcasts about
 * another playlist leave this screen as it is. The receiver reads and writes the activity's
 * package-visible fields directly, and it either looks up or skips any view that is null.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102551$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose views and service reference every branch updates. It is set once by the
	 * constructor.
	 */
	final Radio102551 radio;

	public Radio102551$AudioServiceReceiver(Radio102551 activity)
	{
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// This gate covers every action below, including position and error broadcasts. While the
		// service is unbound or holds a different playlist, the broadcast is dropped.
		if(radio.isPlaybackActive())
			if("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException for an unknown name, so the sender must supply a valid
				// PlaybackState name.
				switch(PlaybackState.valueOf(state))
				{
				default:
					break;

				// Preparing shows the pause button and resets progress to 0:00 before the track
				// starts. It also stops the ticker that the Paused branch starts and sets the time
				// view back to VISIBLE (0).
				case Preparing:
					if(radio.audioService != null)
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					radio.updatePlayPauseButtons(true);
					if(radio.progressHelper != null && radio.timeCurrentView != null)
					{
						radio.progressHelper.stop();
						radio.timeCurrentView.setVisibility(0);
					}
					if(radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setTimeText("0:00");
					break;

				case Stopped:
					// onStop drops the cached seek bar, so it is looked up again here before being
					// reset.
					if(radio.seekBar == null)
						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
					if(radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					if(radio.progressHelper != null && radio.timeCurrentView != null)
					{
						radio.progressHelper.stop();
						radio.timeCurrentView.setVisibility(0);
					}
					// The title is cleared only when it holds something other than the no-track
					// string. A null statusText leaves the title as it is.
					if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
						radio.setTrackTitle("");
					break;

				case Playing:
					// updatePlaybackUi refreshes the time and may post positionUpdater. The button
					// call after it then shows pause, because isPlaybackActive already holds here.
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					if(radio.progressHelper != null && radio.timeCurrentView != null)
					{
						radio.progressHelper.stop();
						radio.timeCurrentView.setVisibility(0);
					}
					break;

				case Paused:
					// Paused shows the play button and starts the progress ticker. The Preparing,
					// Stopped and Playing branches stop it again.
					radio.updatePlayPauseButtons(false);
					if(radio.progressHelper != null)
						radio.progressHelper.start();
					break;
				}
				// Every STATE_CHANGED broadcast ends by telling the list adapter to redraw, so the
				// rows follow the new state.
				BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
				if(baseadapter != null)
					baseadapter.notifyDataSetChanged();
			} else
				if("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))
				{
					// The position extra defaults to 0 when absent. The seek bar moves only if it
					// exists, but the time text is updated in either case.
					if(radio.seekBar != null)
					{
						int j = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(j);
						radio.setTimeText(TimeFormatter.format(j));
					} else
					{
						int k = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(k));
					}
				} else
					if("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
					{
						String s = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
						// A missing or empty text falls back to the no-track string. A non-empty
						// text becomes an empty title when the service is stopped and the current
						// title is something other than the no-track string.
						if(s == null || s.length() == 0)
							s = radio.getString(R.string.no_track);
						else
						if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
							s = "";
						radio.setTrackTitle(s);
					} else
						if(!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))
						{
							// Only ERROR broadcasts that carry a message change the title.
							// TRACK_CHANGED reaches no branch here.
							String s1 = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
							if(s1 != null)
								radio.setTrackTitle(s1);
						}
	}
}
