/*
 * Turns playback broadcasts from the audio service into updates of the Radio102501 screen. Each
 * broadcast is matched by action: state changes switch the play and pause buttons, start or stop
 * the progress ticker, and reset the seek bar. Position changes move the seek bar and time text,
 * and now-playing text and error messages go to the track title. Everything works through the
 * activity's package-access fields and helpers, and nothing is done unless isPlaylistActive says
 * the service is playing this activity's playlist.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from the audio service.
 */
class Radio102501$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the activity registers this receiver in onStart and unregisters
	 * it in onStop.
	 */
	final Radio102501 activity;
	
	public Radio102501$AudioServiceReceiver(Radio102501 activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are dropped when the service is unbound or playing a different playlist, so
		// another playlist's state never reaches these controls.
		if (activity.isPlaylistActive()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				
				int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must hold a PlaybackState constant name exactly; Enum.valueOf
				// throws for any other string, including null.
				PlaybackState state = PlaybackState.valueOf(stateName);
				
				switch (state) {
				case Playing:
					// The ticker is started only when both it and the time view exist, and the
					// time view is made visible with it.
					activity.refreshPlaybackState();
					
					activity.updatePlayPauseButtons(true);
					
			        if (activity.progressTimer != null) {
			        	if (activity.timeCurrentView != null) {
							activity.progressTimer.start();
			        		activity.timeCurrentView.setVisibility(View.VISIBLE);
			        	}
			        }
					break;
				case Paused:
					// The ticker is stopped but the time view is left showing, so the paused
					// position stays on screen.
					activity.updatePlayPauseButtons(false);
					
			        if (activity.progressTimer != null) {
			        	activity.progressTimer.stop();
			        }
					break;
				case Stopped:
					// onStop sets seekBar to null, so the view is looked up again before it is
					// reset to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					
					activity.updatePlayPauseButtons(false);
					
			        if (activity.progressTimer != null) {
			        	if (activity.timeCurrentView != null) {
							activity.progressTimer.stop();
				        	activity.timeCurrentView.setVisibility(View.VISIBLE);
			        	}
			        }
					
					// The title is blanked only when it does not already read as the no-track
					// string, so that message is kept once shown.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					
					break;
				case Preparing:
					// The title comes from the service before playback starts, and the seek bar
					// and time are reset to zero for the new track.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					/* Start progress ticker. */
					
					activity.updatePlayPauseButtons(true);
					
		        if (activity.progressTimer != null) {
		        	if (activity.timeCurrentView != null) {
			        	activity.progressTimer.start();
		        		activity.timeCurrentView.setVisibility(View.VISIBLE);
		        	}
		        }
		        if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
		        }
				activity.setTimeText("0:00");
		        break;
				default:
					break;
				}
				
				// Runs after every STATE_CHANGED, including states the switch ignores, so rows
				// that show the current track are redrawn.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
		        if (activity.seekBar != null) {
					// The same position value drives the seek bar progress and the formatted time
					// text; with no seek bar only the text is updated.
					int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// A null or empty title shows the no-track string instead of a blank field.
				if ((trackTitle == null) || (trackTitle.length() == 0)) {
					trackTitle = activity.getString(R.string.no_track);
				} else {
					// Clear the title when the service is stopped
					if (activity.audioService != null) {
						// When the service is stopped, a non-empty title is blanked as well,
						// unless the current title is already the no-track string.
						if (activity.audioService.getState() == PlaybackState.Stopped) {
							if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								trackTitle = "";
							}
						}
					}
				}
				activity.setTrackTitle(trackTitle);
			} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title in place.
				String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
