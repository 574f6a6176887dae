/*
 * Turns the playlist manager's broadcasts into activity updates. LOADED and EXPANDED take the
 * manager's static current playlist, force repeat OFF and the activity's playlist mode, sync it
 * with the service and rebind the list. LOADED also saves the list and refreshes the now-playing
 * display. NOT_LOADED falls back to expanding the playlist from resources, while EXPANDED and an
 * ERROR with status ERROR_EXPANDING hide the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102502$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102502 activity;

	public Radio102502$PlaylistManagerReceiver(Radio102502 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced. The service is given the new list only
			// when the service exists and either holds no playlist or one matching the old list,
			// because && binds tighter than ||.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeatMode = Radio102502.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The playlist is read from the manager's static slot, not from the intent; when it is
			// null nothing else in this branch runs.
			Playlist loadedPlaylist = Radio102502_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio102502.syncServicePlaylist(activity, activity.playlist);
				Radio102502.refreshList(activity, activity.getListView());
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio102502.hasSeekBar();
				Radio102502.hasTimeDisplay();
				activity.updateNowPlaying();
				// A service paused on this list restarts the blinking time display.
				if (activity.audioService != null && activity.isServicePlaylistActive() && activity.audioService.getState() == PlaybackState.Paused) {
					Radio102502.startBlinking(activity);
				}

				Radio102502.hasCacheSupport();
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expanding starts the EXPAND request and the refresh spinner, so a failed load still
			// yields a playlist built from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeatMode = Radio102502.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Radio102502_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio102502.syncServicePlaylist(activity, activity.playlist);
				Radio102502.refreshList(activity, activity.getListView());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio102502.hasCacheSupport();
			}

			// The spinner is hidden even when no expanded playlist was available.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev491009.app476806.Radio102502.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED needs no action. For ERROR only an ERROR_EXPANDING status hides the
			// spinner, and an unknown status name makes valueOf throw IllegalArgumentException.
			String statusValue = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
				switch(status) {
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
