/*
 * Handles replies from the playlist manager service. After a load or an expansion it takes the
 * manager's static current playlist, applies repeat off and the activity's playlist mode, rebinds
 * the list, and hands the list to the player service when the service held no playlist or a
 * matching one. A failed load starts an expansion, and an ERROR_EXPANDING status hides the refresh
 * spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver gets responses for messages sent to the
 * {@link Radio102524_PlaylistManager}.
 */
public class Radio102524$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, list view and service reference each reply updates.
	 */
	final Radio102524 activity;

	public Radio102524$PlaylistManagerReceiver(Radio102524 radio102524) {
		activity = radio102524;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		String statusText;
		PlaylistStatus playlistState;
		if ("com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			Playlist newPlaylist;
			// Worked out before activity.playlist is replaced, because afterwards the comparison
			// would be made against the new list. It is also true when the service holds no
			// playlist at all.
			boolean serviceIsPlayingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			// Read while the old playlist is still in place, so its shuffle mode carries over to
			// the loaded list.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			newPlaylist = Radio102524_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Repeat is forced off on every loaded list, whatever was saved in the file.
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// Only this loaded path asks for a save; the expansion request already carries
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (serviceIsPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlaying();
				// If the service is paused on this playlist, the time ticker is stopped after the
				// now-playing refresh.
				if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused && activity.timeUpdater != null) {
					activity.timeUpdater.stop();
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When no saved file could be loaded, the list is built and expanded from the resource
			// arrays instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			// Take the expanded playlist from the playlist manager and hand it to the service.

			boolean serviceIsPlayingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio102524_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				if (serviceIsPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returns no playlist.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev491009.app476806.Radio102524.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR action gets here, and PLAYLIST_SAVED causes no action. The STATUS
			// extra must name a PlaylistStatus constant, and only ERROR_EXPANDING has any effect.
			statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				playlistState = PlaylistStatus.valueOf(statusText);
				switch (playlistState) {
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
