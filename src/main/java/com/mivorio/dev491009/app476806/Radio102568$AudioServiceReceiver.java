/*
 * Turns broadcasts from the audio service into updates on the radio activity's screen, reading and
 * writing the activity's package-private fields directly. Nothing happens unless the activity's
 * playlist matches the one the service holds, so broadcasts about another playlist, or ones that
 * arrive before the service is connected, are dropped. STATE_CHANGED is mapped to a PlaybackState
 * and sets the title, play and pause buttons, seek bar, elapsed time and playbackPoller, which is
 * started only for Paused, and then the list rows are redrawn. POSITION_CHANGED moves the seek bar
 * and elapsed label, while NOW_PLAYING_TEXT_CHANGED and ERROR replace the title text.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102568$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102568 activity;
  
	/**
	 * onStart builds one of these per registration and passes the activity itself.
	 */
	public Radio102568$AudioServiceReceiver(Radio102568 radio) {
		activity = radio;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isPlayingThisPlaylist is false while audioService or playlist is null, so a true
            // result means the service was connected at the moment of the check.
            if (activity.isPlayingThisPlaylist()) {
		          	if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
		
		        		String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
		          		intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
		          		
		          		// valueOf throws IllegalArgumentException for a name that is not a
		          		// PlaybackState constant, and NullPointerException when the STATE extra is
		          		// missing; neither is caught here.
		          		PlaybackState playbackState = PlaybackState.valueOf(stateName);
		          		switch (playbackState) {
		          		case Preparing:
		          			
		          			// Preparing shows the service's now-playing text at once and resets
		          			// the seek bar and elapsed label to zero, so the previous track's
		          			// progress is not left on screen while the next one loads.
		          			if (activity.audioService != null) {
		          				
		          				String title = activity.audioService.getNowPlayingText();
		          				activity.setTrackTitle(title);
		      				}
		          			
		          			activity.updatePlayPauseButtons(true);

		          			// Stopping the poller and then forcing the label visible leaves it
		          			// shown, whatever visibility the poller set last; the Playing and
		          			// Stopped cases repeat this step.
		          			if ((activity.playbackPoller != null) && (activity.elapsedView != null)) {

		          				activity.playbackPoller.stop();

		          				activity.elapsedView.setVisibility(View.VISIBLE);
		          			}

		          			if (activity.seekBar != null) {		          				
		          				activity.seekBar.setProgress(0);
		          			}
		          			
		          			activity.setElapsedTime("0:00");

		          			break;
		
		          		case Playing:
		          			// updatePlaybackUi reads the position from the service, sets the
		          			// elapsed text and, while playing, schedules progressUpdater one
		          			// second later.
		          			activity.updatePlaybackUi();

		          			activity.updatePlayPauseButtons(true);

		          			if ((activity.playbackPoller != null) && (activity.elapsedView != null)) {
		          				
		          				activity.playbackPoller.stop();

		          				activity.elapsedView.setVisibility(View.VISIBLE);
		          			}
		          			
		          			break;
		          			
		          		case Paused:
		          			activity.updatePlayPauseButtons(false);

		          			if (activity.playbackPoller != null) {
		          				activity.playbackPoller.start();
		          			}
		          			
		          			break;
		          			
		      			case Stopped:
		      				// onStop sets seekBar to null, so it is looked up again here; if the
		      				// layout has no seek bar, the bar is skipped but the elapsed label is
		      				// still reset.
		      				if (activity.seekBar == null) {
		      					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		      				}
		      				
		      				if (activity.seekBar != null) {
		      					activity.seekBar.setProgress(0);
		      				}
		      				
		      				activity.setElapsedTime("0:00");
		      			
		      				activity.updatePlayPauseButtons(false);

					        	if ((activity.playbackPoller != null) && (activity.elapsedView != null)) {
				
					        		activity.playbackPoller.stop();
				
					        		activity.elapsedView.setVisibility(View.VISIBLE);
					        	}

					        	// The title is blanked only when some text other than the no_track
					        	// string is showing, so the placeholder stays after a stop while a
					        	// real track title is removed.
					        	if ((activity.statusText == null) || activity.statusText.equals(activity.getString(R.string.no_track))) {
	      						} else {
		      						activity.setTrackTitle("");
	      						}
		      						
		      					break;

		      			default:
		      				break;
		          		}
		          		
                    	// Each state change redraws the rows so they can show the new state; the
                    	// cast expects the adapter that refreshPlaylistView installs, and a null
                    	// adapter is skipped.
                    	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    	if (adapter != null) {
                    		
                    		adapter.notifyDataSetChanged();
                    	}

                    } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
			
						// A missing SEEK_POSITION extra reads as 0; the elapsed label is updated
						// even when there is no seek bar.
						if (activity.seekBar != null) {
							int position = intent.getIntExtra(
									"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
							activity.seekBar.setProgress(position);
							activity.setElapsedTime(TimeFormatter.format(position));
						} else {
	
							int position = intent.getIntExtra(
									"com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
							activity.setElapsedTime(TimeFormatter.format(position));
						}
 						
					} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED"
							.equals(action)) {

						String title = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
						// Empty or missing text shows the no_track string. Otherwise a stopped
						// service blanks the title only when a real title is showing. Example:
						// statusText "Song A" and new text "Song B" give ""; statusText null gives
						// "Song B".
						if ((title == null) || (title.length() == 0)) {
							title = activity.getString(R.string.no_track);
						} else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
							if ((activity.statusText == null) || activity.statusText.equals(activity.getString(R.string.no_track))) {
							} else {
								title = "";
							}
    					}
						activity.setTrackTitle(title);

					} else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED"
							.equals(action)) {
						// track changes need no handling here
						
					} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR"
									.equals(action)) {
					
						String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
						// A null message leaves the current title in place.
						if (message != null) {
							activity.setTrackTitle(message);
						}
					}
				}
            }
        }
