/*
 * Applies playlist manager broadcasts to the activity. After a load or an expansion, the receiver
 * takes the manager's current playlist, sets repeat off and keeps the activity's shuffle mode. It
 * hands that playlist to the audio service and refreshes the list. A playlist that could not be
 * loaded triggers an expansion. The refresh progress indicator is hidden once an expansion
 * finishes or fails.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102533$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102533 activity;

	public Radio102533$PlaylistManagerReceiver(Radio102533 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent i) {
		String action = i.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean audioPlaying = true;
			// audioPlaying ends false when there is no service, or when the service holds a
			// different playlist. Because && binds tighter than ||, a service that holds no
			// playlist still counts as playing, so the new playlist is passed to it.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				audioPlaying = false;
			}
			// Repeat is forced off for every loaded playlist, whatever was saved.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist loaded = Radio102533_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.synchronizePlaylists(activity.playlist);
				activity.refreshList(activity.getListView());
				// A loaded playlist is saved straight back. An expanded one is not, because the
				// expand request asks the manager to save after expanding.
				activity.savePlaylist();
				if (audioPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updatePlaybackUi();

				// Update controls to display the state of the playlist
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlinking();
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Try to expand in the background
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean audioPlaying = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				audioPlaying = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist expanded = Radio102533_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.synchronizePlaylists(activity.playlist);
				activity.refreshList(activity.getListView());
				if (audioPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when no expanded playlist is available, so the progress indicator never
			// stays spinning.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.Radio102533.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = i.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Only ERROR_EXPANDING has an effect. An unknown status name makes valueOf throw
				// IllegalArgumentException.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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
