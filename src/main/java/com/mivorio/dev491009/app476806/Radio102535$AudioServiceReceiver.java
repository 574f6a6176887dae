/*
 * Turns the audio service's broadcasts into updates on a Radio102535 screen, but only while the
 * service plays that screen's playlist; broadcasts arriving while another playlist plays are
 * dropped. STATE_CHANGED sets the play/pause buttons, seek bar, time text and progress ticker for
 * the new playback state and then redraws the list. POSITION_CHANGED moves the seek bar and time
 * text, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. The receiver keeps no state of
 * its own and only calls into the screen passed to its constructor.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio102535$AudioServiceReceiver extends BroadcastReceiver {

	final Radio102535 radio;

	public Radio102535$AudioServiceReceiver(Radio102535 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked on every broadcast: isPlayingThisPlaylist is false while the service is unbound
		// or holds a playlist that does not match, so nothing below runs then.
		boolean isThisPlaylist = this.radio.isPlayingThisPlaylist(); 
		if (isThisPlaylist) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				String temp = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
				int pt = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
				// valueOf throws for a null or unknown name, so the STATE extra must carry the
				// exact name of a PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(temp);
				switch (state) {
					case Stopped:
						this.radio.resetSeekBar();
			            this.radio.updatePlayPauseButtons(false);
			            this.radio.stopProgressTicker();
			            if (this.radio.timeCurrentView != null) {
			            	this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			            }
			        	// On stop the title is blanked, unless it currently shows the no-track
			        	// string, which is left in place.
			        	if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
			        		this.radio.setTrackTitle("");
			        	}
						break;
						
					case Playing: {
						this.radio.updateProgress();
			            this.radio.updatePlayPauseButtons(true);
			            this.radio.startProgressTicker();
						break;
					}
					
					// Preparing shows the service's now-playing text and restarts the visible
					// progress at 0 before any position arrives.
					case Preparing:
						if (this.radio.audioService != null) {
							this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
						}
			            this.radio.updatePlayPauseButtons(true);
			            this.radio.startProgressTicker();
	                    if (this.radio.seekBar != null) {
	                    	this.radio.seekBar.setProgress(0);
	                    }
	                    this.radio.setTimeText("0:00");
						break;
						
					case Paused:
			            this.radio.updatePlayPauseButtons(false);
			            this.radio.stopProgressTicker();
						break;

					default:
						break;
						
				}
				// The rows are redrawn after every state change so they reflect the new playback
				// state.
				BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is optional; without it only the time text follows the
				// SEEK_POSITION extra, which defaults to 0 when absent.
				if (this.radio.seekBar != null) {
	                int p = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
	                this.radio.seekBar.setProgress(p);
	                this.radio.setTimeText(TimeFormatter.format(p));
				}
				else {
	                int p = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
	                this.radio.setTimeText(TimeFormatter.format(p));
				}					
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		        String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
		        // A null or empty text falls back to the no-track string. Otherwise, with the
		        // service stopped and the title showing something other than the no-track string,
		        // the title is blanked; e.g. stopped with title "Song A" and new text "Song B"
		        // gives "".
		        if (text == null || text.length() == 0) {
		            text = this.radio.getString(R.string.no_track);
		        }
		        else if (this.radio.audioService != null && this.radio.audioService.getState() == PlaybackState.Stopped) {
		        	if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
		        		text = "";
		        	}
		        }
				this.radio.setTrackTitle(text);
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				// A missing message leaves the title as it is.
				String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (message != null) {
					this.radio.setTrackTitle(message);
				}
			}
		}
	}
}
