/*
 * Updates the activity's player controls from the audio service's broadcasts. It reads and writes
 * the activity's fields directly and goes through Radio102515's static helpers. Every broadcast is
 * ignored unless the service is bound and holds the activity's own playlist. STATE_CHANGED
 * switches on the PlaybackState named in the STATE extra to set the play/pause buttons, time text,
 * seek bar and time-view blinking, then redraws the list. POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED and ERROR only rewrite the time or title text.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102515$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields this receiver updates; the activity registers the
	 * receiver in onStart and unregisters it in onStop.
	 */
	final Radio102515 activity;

	public Radio102515$AudioServiceReceiver(Radio102515 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException for a name that is not a PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				// A track is preparing: show its title when the service is bound, show the pause
				// button, stop any blinking and reset the position to 0:00.
				case Preparing:
					if (activity.audioService != null)
						Radio102515.showTrackTitle(activity, activity.audioService.getNowPlayingText());
					Radio102515.showPlayPause(activity, true);
					if (activity.timeCurrentView != null && activity.progressTicker != null) {
						activity.progressTicker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					Radio102515.showTimeText(activity, "0:00");
					break;
				// Playback started: updateNowPlaying refreshes the time and buttons and schedules
				// the elapsed-time update, and the time view is made steady again.
				case Playing:
					Radio102515.isPodcastMode();
					Radio102515.showsTime();
					activity.updateNowPlaying();
					Radio102515.showPlayPause(activity, true);
					// Stop blinking
					if (activity.timeCurrentView != null && activity.progressTicker != null) {
						activity.progressTicker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				// Paused: show play and let the ticker blink the time view until a later state
				// stops it.
				case Paused:
					Radio102515.showPlayPause(activity, false);
					// Blink the time view
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				// Stopped: the seek bar is looked up again because onStop may have dropped it, the
				// time resets to 0:00, and the title is blanked unless it already shows no_track.
				case Stopped:
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					Radio102515.showTimeText(activity, "0:00");
					Radio102515.showPlayPause(activity, false);
					// Stop ticker
					if (activity.timeCurrentView != null && activity.progressTicker != null) {
						activity.progressTicker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						Radio102515.showTrackTitle(activity, "");
					}
					break;
				default:
					break;
				}
				// Redraws the list after any state change so the rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else {
				// The seek bar, when present, moves to SEEK_POSITION, and the time text follows in
				// both branches; a missing extra gives 0 and so "0:00".
				if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int seekPos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPos);
						Radio102515.showTimeText(activity, Radio102515.formatTime(seekPos));
					}
					else {
						Radio102515.showsTime();
						int seekPos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						Radio102515.showTimeText(activity, Radio102515.formatTime(seekPos));
					}
				}
				else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Radio102515.showsNowPlayingText();
					String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
					// Empty or missing text shows no_track. Text that arrives while the service is
					// stopped blanks the title, unless no_track is already shown, which matches
					// the Stopped case.
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
					Radio102515.showTrackTitle(activity, text);
				}
				else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
					// An error message replaces the title; a missing message leaves the title as
					// it is.
					String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						Radio102515.showTrackTitle(activity, errorMessage);
					}
				}
			}
		}
	}
}
