/*
 * Reacts to playlist manager broadcasts by installing the loaded or expanded playlist into the
 * activity, handing it to the audio service and refreshing the list. A load that finds no usable
 * saved playlist triggers an expansion from resources, and the end of an expansion, successful or
 * failed, hides the refresh spinner. The load and expand paths both take the playlist from the
 * manager's static holder, set repeat to OFF and keep the activity's current shuffle mode.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102529$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102529 activity;

	public Radio102529$PlaylistManagerReceiver(Radio102529 activity) {
		super();
		this.activity = activity;
	}    

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			Playlist nextPlaylist = Radio102529_PlaylistManager.getPlaylist();
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one; true when the service has no playlist or is playing the same one.
			boolean needApply = activity.audioService != null && 
					((activity.audioService.getPlaylist() == null) || 
							activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			if (nextPlaylist != null) {
				activity.playlist = nextPlaylist;

				// Apply repeat and shuffle modes to the new playlist.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// applyPlaylistToService syncs the current index and hands the playlist over when
				// the service's playlist matches the new one; needApply then also covers a service
				// judged against the previous playlist.
				Radio102529.applyPlaylistToService(activity, activity.playlist);                			
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.refreshList(activity.getListView());			

				// Save playlist
				activity.savePlaylist();

				if (needApply) {
					// Update playlist as long as service and this activity are showing the same playlist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updatePlaybackUi();

				// After the UI refresh, a paused service playing this playlist has its ticker
				// stopped.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) 
					Radio102529.resetProgressTicker(activity);
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist was loaded, so expandPlaylist rebuilds it from the track resource
			// arrays through the manager.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			Playlist nextPlaylist = Radio102529_PlaylistManager.getPlaylist();
			boolean needApply = activity.audioService != null && 
					((activity.audioService.getPlaylist() == null) || 
							activity.audioService.getPlaylist().matches(activity.playlist));
			if (nextPlaylist != null) {
				activity.playlist = nextPlaylist;
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();

				// Apply repeat and shuffle modes to the new playlist.
				activity.playlist.setRepeatMode(repeatMode); 
				activity.playlist.setPlaylistMode(playlistMode);

				Radio102529.applyPlaylistToService(activity, activity.playlist);                			
				activity.refreshList(activity.getListView());
				if (needApply) {
					// Update playlist as long as service and this activity are showing the same playlist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}                        

			// The spinner is hidden even when the manager hands back no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) { 
		} else if ("com.mivorio.dev491009.app476806.Radio102529.PlaylistManager.broadcast.ERROR".equals(action)) {
			String intentValue = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			// A missing STATUS extra gives null and the error is ignored; among statuses, only
			// ERROR_EXPANDING hides the spinner.
			PlaylistStatus playlistManagerStatus = intentValue != null ? PlaylistStatus.valueOf(intentValue) : null;
			if (playlistManagerStatus != null) {
				switch (playlistManagerStatus) {
				case ERROR_EXPANDING:
					// Turn off the spinning progress wheel
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}		        
	}
}
