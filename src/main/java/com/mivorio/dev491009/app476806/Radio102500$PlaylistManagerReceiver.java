/*
 * Adopts playlists produced by the playlist manager service. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take the manager's current playlist, force repeat off, keep the activity's shuffle mode,
 * hand the list to the audio service and rebind the list view. The loaded branch also saves the
 * list and revives the progress display, and the expanded branch hides the refresh spinner.
 * PLAYLIST_NOT_LOADED starts an expansion, and an ERROR whose status is ERROR_EXPANDING hides the
 * spinner again.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102500$PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Radio102500 radio;

		public Radio102500$PlaylistManagerReceiver(final Radio102500 activity) {
			radio = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if ("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			    
			    // Evaluated before the playlist is replaced, so it compares the service's list
			    // with the activity's old one. It is true when a service exists and holds either
			    // no playlist or an equivalent one.
			    boolean serviceHasPlaylist = radio.audioService != null &&
                                             (radio.audioService.getPlaylist() == null ||
                                             radio.audioService.getPlaylist().matches(radio.playlist));
			    
				// Fill in the playlist
				RepeatMode repeatMode = RepeatMode.OFF;
				// Read before the swap; getPlaylistMode consults the old playlist first, so the
				// new list inherits its shuffle setting.
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist newPlaylist = Radio102500_PlaylistManager.getCurrentPlaylist();
				// If the manager has no playlist, the activity keeps its old one and the list view
				// is left as it was.
				if (newPlaylist != null) {
					radio.playlist = newPlaylist;

					/*
					 * Tell the playlist if we are repeating it
					 */
					radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    
                    // Sync playlist to the service
                    radio.syncServicePlaylist(radio.playlist);
                    // The list is rebound after the service sync, so a matching service list has
                    // already passed its current track and playback state to the new list.
                    radio.refreshList(radio.getListView());
                    // Writes the adopted list back through the manager.
                    radio.savePlaylist();
                    if (serviceHasPlaylist) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                    radio.updateNowPlaying();
                    // A service paused on this list gets the blinking time restarted, as the audio
                    // receiver does on Paused.
                    if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                        radio.startProgressTicker();
                    }
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			    radio.expandPlaylist();
			} else if ("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceHasPlaylist = radio.audioService != null &&
                        (radio.audioService.getPlaylist() == null ||
                        radio.audioService.getPlaylist().matches(radio.playlist));
                // Fill in the playlist
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = radio.getPlaylistMode();
                Playlist newPlaylist = Radio102500_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;

                    /*
                     * Tell the playlist if we are repeating it
                     */
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    
                    // Sync playlist to the service
                    radio.syncServicePlaylist(radio.playlist);
                    radio.refreshList(radio.getListView());
                    if (serviceHasPlaylist) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                }
                // Runs even when no playlist arrived, so the spinner does not stay up after an
                // expansion reply.
                radio.hideRefreshProgress();
			} else if ("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev491009.app476806.Radio102500.PlaylistManager.broadcast.ERROR".equals(action)) {
				String result = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
				if (result != null) {
				    // valueOf throws IllegalArgumentException if the STATUS extra names no
				    // PlaylistStatus constant; only ERROR_EXPANDING has an effect.
				    PlaylistStatus status = PlaylistStatus.valueOf(result);
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}		
	}
