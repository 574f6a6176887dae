/*
 * Adopts playlists produced by the playlist manager service into the radio activity. The manager
 * publishes its result through Radio102509_PlaylistManager.getSharedPlaylist and then broadcasts;
 * this receiver takes that playlist, pushes it to the audio service, redraws the list and closes
 * the refresh spinner. A PLAYLIST_NOT_LOADED broadcast starts an expansion, whose
 * PLAYLIST_EXPANDED broadcast arrives here as well, so a failed load becomes a sequence of load,
 * then expand, then adopt.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102509$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102509 radio;
	
	public Radio102509$PlaylistManagerReceiver(Radio102509 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		final Playlist oldPlaylist, newPlaylist;
		final PlaylistMode playlistMode;
		final RepeatMode repeatMode;
		final boolean playerPlaying;
		
		// Both values are captured before radio.playlist is replaced. playerPlaying is true when
		// the service is bound and either has no playlist or holds one matching the activity's old
		// playlist. For example, while the service plays another screen's list, it is false, and
		// the new list is not forced onto the service.
		oldPlaylist = radio.audioService != null ? radio.audioService.getPlaylist() : null;
		playerPlaying = radio.audioService != null ? (!(oldPlaylist != null) || oldPlaylist.matches(radio.playlist)) : false;
		
		if ("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Repeat mode is always reset to OFF. The shuffle mode is carried over from
			// getPlaylistMode, which still reads the playlist that is about to be replaced.
			repeatMode = RepeatMode.OFF;
			playlistMode = radio.getPlaylistMode();
			
			newPlaylist = Radio102509_PlaylistManager.getSharedPlaylist();

			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				newPlaylist.setRepeatMode(repeatMode);
				newPlaylist.setPlaylistMode(playlistMode);
				
				// syncServicePlaylist keeps the service's current track when its list matches; it
				// leaves the service alone if the service is playing a different list.
				radio.syncServicePlaylist(radio.playlist);
				
				radio.refreshList(radio.getListView());
				
				// Saving straight after a load also re-publishes this playlist as the manager's
				// shared playlist.
				radio.savePlaylist();
				
				// audioService cannot be null here, because playerPlaying is only true when it was
				// non-null.
				if (playerPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				
				radio.updateNowPlaying();
				
				if (radio.audioService != null) {
					if (radio.isPlayingPlaylist()) {
						// A service that is already paused sends no new state broadcast, so the
						// ticker is restarted here.
						if (radio.audioService.getState() == PlaybackState.Paused) {
							// Show the paused state
							
							if (radio.playbackTimer != null) {
								radio.playbackTimer.start();
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			repeatMode = RepeatMode.OFF;
			playlistMode = radio.getPlaylistMode();
			
			newPlaylist = Radio102509_PlaylistManager.getSharedPlaylist();

			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				newPlaylist.setRepeatMode(repeatMode);
				newPlaylist.setPlaylistMode(playlistMode);
				
				radio.syncServicePlaylist(radio.playlist);
				
				radio.refreshList(radio.getListView());
				
				if (playerPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			
			// The spinner is hidden even when no shared playlist was available to adopt.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.Radio102509.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusEx = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			
			if (statusEx != null) {
				// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
				// closes the spinner; any other status leaves it as it is.
				PlaylistStatus status = PlaylistStatus.valueOf(statusEx);
				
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
