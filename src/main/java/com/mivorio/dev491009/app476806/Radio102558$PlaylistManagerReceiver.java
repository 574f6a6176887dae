/*
 * Reacts to broadcasts from the playlist manager service. After a load or an expansion it takes
 * the manager's current playlist, forces repeat off and applies the activity's current playlist
 * mode, hands the playlist to the audio service and rebuilds the list. A failed load
 * (PLAYLIST_NOT_LOADED) falls back to expanding the playlist from resources, and that result
 * returns later as PLAYLIST_EXPANDED. The refresh progress indicator is hidden when expansion
 * ends, either with a result or with an ERROR_EXPANDING status.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102558$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102558 activity;

	public Radio102558$PlaylistManagerReceiver(Radio102558 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one. It is also true when the service has no playlist at all.
			boolean playlistPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));  

			// Make sure pulled playlist has appropriate mode 
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the replacement, so the mode comes from the old playlist, else from the
			// service, else SEQUENTIAL.
			PlaylistMode playlistMode = activity.currentPlaylistMode();

			Playlist loadedPlaylist = Radio102558_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncServicePlaylist returns early without touching the service when the
				// service's playlist does not match the new one.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				// Only the load path saves from here; the expand request already asks the manager
				// to save after expanding.
				activity.savePlaylist();
				
				// When the service was on the old playlist, it is pointed at the new object here
				// even if syncServicePlaylist returned early because the contents no longer match.
				if (playlistPlaying) {
					// If loading the currently-playing playlist, make sure the indexes are consistent
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Update play/pause status
				activity.updatePlaybackUi();
				// A paused session on this playlist restarts the ticker, matching the Paused
				// branch of the audio service receiver.
				if ((activity.audioService != null) && activity.isPlayingThisPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		}
		
		else if ("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved copy, the playlist is rebuilt from the resource arrays through
			// the manager.
			activity.expandPlaylist();
		}

		else if ("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same pre-replacement check as the load branch, made before activity.playlist
			// changes.
			boolean playlistPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));  

			// Make sure pulled playlist has appropriate mode 
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();

			Playlist expandedPlaylist = Radio102558_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				if (playlistPlaying) {
					// If expanding currently-playing playlist, make sure the indexes are consistent
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager returned no playlist, so the progress indicator never
			// stays up after an expansion finishes.
			activity.hideRefreshProgress();
		}

		else if ("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		}
		
		else if ("com.mivorio.dev491009.app476806.Radio102558.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException if the STATUS extra names no
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING: 
						// clear any progress indication, since the job is over
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
