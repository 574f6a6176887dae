/*
 * Installs the playlist that the playlist manager publishes through its static current playlist
 * once it broadcasts a load or an expansion, and hands that playlist to the list and the audio
 * service. A failed load starts an expansion from the resource arrays. An expansion error stops
 * the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives and handles broadcast intents sent by the PlaylistManager.
 */
public class Radio102513$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102513 activity;

	public Radio102513$PlaylistManagerReceiver(Radio102513 act) {
		activity = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		String action = intent.getAction();
		
		// Computed before activity.playlist is replaced, so it compares the service's playlist
		// with the previous one. A service holding no playlist counts as a match and is given the
		// new one; an unbound service never is.
		if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			final boolean audioServicePlayingThisPlaylist =
					(activity.audioService == null) ? 
							false : 
							(activity.audioService.getPlaylist() == null) ? 
									true : 
									activity.audioService.getPlaylist().matches(activity.playlist);
			// getPlaylistMode still reads the previous activity playlist here, so the shuffle or
			// sequential mode carries over to the new playlist while repeat is reset to OFF.
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode(); 
			Playlist playlist = Radio102513_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist copies the service's current track and playback state onto
				// the new playlist when the two match, before the list is rebuilt.
				activity.syncServicePlaylist(activity.playlist);
	
				// Set up the list from the playlist
				activity.refreshList(activity.getListView());
				// Only the load path saves here; the expansion intent already asks the manager to
				// save after expanding.
				activity.savePlaylist();
	
				if (audioServicePlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
	
				activity.updatePlaybackUi();
				// After a load, resumes seekUpdater when the service sits paused on this playlist,
				// as the audio receiver's Paused branch does.
				if ((activity.audioService != null) && activity.isServicePlayingPlaylist() && 
						(activity.audioService.getState() == PlaybackState.Paused)) {
					if ((activity.seekUpdater != null)) {
						activity.seekUpdater.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// On PLAYLIST_NOT_LOADED, expandPlaylist builds a new playlist and asks the manager to
			// expand it from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean audioServicePlayingThisPlaylist =
					(activity.audioService == null) ? 
							false : 
							(activity.audioService.getPlaylist() == null) ? 
									true : 
									activity.audioService.getPlaylist().matches(activity.playlist);
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode(); 
			Playlist playlist = Radio102513_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
	
				// Set up the list from the playlist
				activity.refreshList(activity.getListView());
	
				if (audioServicePlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}					
			}
			// Runs even when no playlist was published, so the spinner does not stay up after an
			// expansion broadcast.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev491009.app476806.Radio102513.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (status != null) {
				// STATUS must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
