/*
 * Updates the radio activity's playback controls from the audio service's broadcasts about state,
 * position, now-playing text and errors. Each broadcast writes straight into the activity's fields
 * and calls its UI helpers, so it relies on the views and service reference the activity has at
 * that moment. The STATE_CHANGED branch switches the play and pause buttons, the progress ticker,
 * the seek bar, the time and the title, then redraws the list. The other branches set only the
 * time or the title.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio102511$AudioServiceReceiver extends BroadcastReceiver{

	final Radio102511 radio;
	
	public Radio102511$AudioServiceReceiver(Radio102511 activity) {
		super();
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Every broadcast is dropped unless the service's playlist matches the activity's, so
        // events for another playlist never change these controls.
        if (radio.isPlayingThisPlaylist())
        {
        	if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
        	{
        		String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
        		intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

        		// valueOf needs the exact enum constant name, so a missing or unknown STATE extra
        		// throws here.
        		PlaybackState state = PlaybackState.valueOf(stateName);
        		switch (state)
        		{
        			case Playing:
        			{
        				radio.refreshPlaybackUi();
        				radio.setPlayingUi(true);
        				radio.startProgressTicker();
        				break;
        			}
        			// Preparing shows pause and restarts the ticker before audio starts, and
        			// zeroes the seek bar and the time for the new track.
        			case Preparing:
        			{
        				if (radio.audioService != null)
        				{
        					radio.setTrackTitle(radio.audioService.getNowPlayingText());
        				}
        				radio.setPlayingUi(true);
        				radio.startProgressTicker();
        				if (radio.seekBar != null)
        				{
        					radio.seekBar.setProgress(0);
        				}
        				radio.setTimeText("0:00");
        				break;
        			}
        			case Paused:
        			{
        				radio.setPlayingUi(false);
        				radio.stopProgressTicker();
        				break;
        			}
        			case Stopped:
        			{
        				radio.resetSeekBar();
        				radio.setPlayingUi(false);
        				radio.stopProgressTicker();
        				if (radio.timeView != null)
        				{
        					radio.timeView.setVisibility(View.VISIBLE);
        				}
        				// The title is cleared unless statusText is null or already shows the
        				// no-track placeholder, so the placeholder survives a stop.
        				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
        				{
        					radio.setTrackTitle("");
        				}
        				break;
        			}
        			default:
        				break;
        		}

        		// Redraws every row after any state change so the list shows the new playback
        		// state.
        		BaseAdapter rA = (BaseAdapter) radio.getListAdapter();
        		if (rA != null)
        		{
        			rA.notifyDataSetChanged();
        		}
        	}
        	else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))
        	{
        		if (radio.seekBar != null)
        		{
        			// A missing extra reads as 0 and is shown through TimeFormatter; the time text
        			// updates even when no seek bar has been found.
        			int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
        			radio.seekBar.setProgress(pos);
        			radio.setTimeText(TimeFormatter.format(pos));
        		}
        		else
        		{
        			int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
        			radio.setTimeText(TimeFormatter.format(pos));
        		}
        	}
        	else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        	{
        		String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
        		// Empty or missing text shows the placeholder; otherwise, while the service is
        		// stopped, a non-placeholder title is blanked instead of showing the new text.
        		if (text == null || text.length() == 0)
        		{
        			text = radio.getString(R.string.no_track);
        		}
        		else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped)
        		{
        			if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
        			{
        				text = "";
        			}
        		}
        		radio.setTrackTitle(text);
        	}
          else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
            if (message != null) {
              radio.setTrackTitle(message);
            }
        	}
        }
	}

}
