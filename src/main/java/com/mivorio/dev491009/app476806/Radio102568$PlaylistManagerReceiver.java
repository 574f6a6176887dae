/*
 * Handles the results of the playlist manager service for the radio activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the playlist that the manager left in its static holder, set repeat
 * to OFF, keep the activity's current playlist mode, pass it to the audio service through
 * syncServicePlaylist and redraw the list. The loaded path also saves the playlist, refreshes the
 * playback UI and restarts the poller when playback is paused. PLAYLIST_NOT_LOADED falls back to
 * expandPlaylist, and its PLAYLIST_EXPANDED result comes back here. Both an expanded result and an
 * ERROR_EXPANDING status hide the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102568$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102568 activity;
  
	public Radio102568$PlaylistManagerReceiver(Radio102568 radio) {
		activity = radio;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
		          		
		        		// This is worked out before activity.playlist is replaced. It stays true
		        		// only when the service is connected and holds either no playlist or one
		        		// that matches the old local playlist. Example: with no service it is
		        		// false, and with a service on another playlist it is also false, so that
		        		// service keeps its playlist.
		        		boolean loadingNewPlaylist = true;
		        		if ((activity.audioService == null)
		        				|| ((activity.audioService.getPlaylist() != null)
		        						&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
		            			
		        			loadingNewPlaylist = false;
		        		}
		        		
		                RepeatMode newRepeatMode = RepeatMode.OFF;
		                // This is read before the swap, so the new playlist takes the old local
		                // playlist's mode, or else the service's mode, or else SEQUENTIAL.
		                PlaylistMode newPlaylistMode = activity.getPlaylistMode();
		                
		            	// The manager shares its result through this static holder, which
		            	// expandPlaylist and savePlaylist also set; a null result leaves the
		            	// activity unchanged.
		            	Playlist newPlaylist = Radio102568_PlaylistManager.getCurrentPlaylist();
		            	if (newPlaylist != null) {   	
		        			
		        			activity.playlist = newPlaylist;		
		    				activity.playlist.setRepeatMode(newRepeatMode);
		    				activity.playlist.setPlaylistMode(newPlaylistMode);

		    				activity.syncServicePlaylist(activity.playlist);

							activity.refreshPlaylistView(activity.getListView());
				            	
				            // Writes the freshly loaded playlist back through the manager's SAVE
				            // action.
				            activity.savePlaylist();
		            		
		            		// audioService cannot be null here, because loadingNewPlaylist is true
		            		// only when a service is connected.
		            		if (loadingNewPlaylist) {
		    	            	
		    	            	activity.audioService.setPlaylist(activity.playlist);
		    	            	activity.audioService.refresh();
		            		}
		                    	
			            	activity.updatePlaybackUi();

							// A paused service on this playlist gets the poller started, which
							// matches the Paused handling of state broadcasts.
							if ((activity.audioService != null) && activity.isPlayingThisPlaylist()
											&& (activity.audioService.getState() == PlaybackState.Paused)) {

								if (activity.playbackPoller != null) {
									
									activity.playbackPoller.start();
								}
							}
		            	}
		   			
		        	} else if ("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

		        		// When nothing was loaded, the playlist is rebuilt from the track
		        		// resources, and expandPlaylist also shows the spinner.
		        		activity.expandPlaylist();

		        	} else if ("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

		        		boolean loadingNewPlaylist = true;
		        		
		        		if ((activity.audioService == null)
		        				|| ((activity.audioService.getPlaylist() != null)
		        						&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
		            			
		        			loadingNewPlaylist = false;
		        		}
		        		
	                	RepeatMode newRepeatMode = RepeatMode.OFF;
	                	PlaylistMode newPlaylistMode = activity.getPlaylistMode();
	            		
	    	            	Playlist newPlaylist = Radio102568_PlaylistManager.getCurrentPlaylist();
	    	            	if (newPlaylist != null) {
	    	            		
			        			activity.playlist = newPlaylist;		
			    				activity.playlist.setRepeatMode(newRepeatMode);
			    				activity.playlist.setPlaylistMode(newPlaylistMode);

			    				activity.syncServicePlaylist(activity.playlist);
			        		
								activity.refreshPlaylistView(activity.getListView());
								
				            	// Unlike the loaded path, this branch neither saves the playlist
				            	// nor refreshes the playback UI.
				            	if (loadingNewPlaylist) {
				            			
				            		activity.audioService.setPlaylist(activity.playlist);
				            		activity.audioService.refresh();
				            	}
	    	            	}
				            
    	            // Runs even when the holder held no playlist, so the spinner does not stay up
    	            // after an expand result.
    	            activity.hideRefreshProgress();
        		} else if ("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
					// nothing to do once the playlist is saved
        		} else if ("com.mivorio.dev491009.app476806.Radio102568.PlaylistManager.broadcast.ERROR".equals(action)) {
	
				String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
				if (status != null) {
				
					// valueOf throws IllegalArgumentException for a status name that is not a
					// PlaylistStatus constant; only ERROR_EXPANDING causes any change.
					PlaylistStatus theStatus = PlaylistStatus.valueOf(status);
					switch (theStatus) {

					case ERROR_EXPANDING:
						
						activity.hideRefreshProgress();
						break;
						
					default:
						break;
					}
				}
        		}
            }
        }
