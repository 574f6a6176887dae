package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. A loaded or expanded playlist replaces the activity's
 * playlist, NOT_LOADED starts an expand, and ERROR_EXPANDING hides the progress.
 */
public class Radio102548$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102548 activity;

	public Radio102548$PlaylistManagerReceiver(Radio102548 activity) {
		super();
		this.activity = (activity);
	}

	private AudioService getAudioService(){
		return activity.audioService;
	}

	@Override
	public void onReceive(Context context, Intent broadcast) {
		String action = broadcast.getAction();
		// playIfReady is computed before activity.playlist is replaced, so it compares the service
		// with the previous playlist.
		if ("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the playlist to the service only if it has none or the same one
			boolean playIfReady = getAudioService() != null &&
					(getAudioService().getPlaylist() == null ||
							getAudioService().getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio102548_PlaylistManager.getPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// The repeat mode is reset to OFF on every load, whatever was saved under
				// REPEAT_MODE.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Make sure audio service is updated first
				activity.syncServicePlaylist(activity.playlist);

				// Prepare the activity's list using the shared playlist
				activity.updateListView(activity.getListView());

				// Save the loaded playlist
				activity.savePlaylist();

				// syncServicePlaylist may return without installing anything; this installs the
				// playlist when the service had none or the same source.
				if (playIfReady) {
					getAudioService().setPlaylist(activity.playlist);
					getAudioService().refresh();
				}

				// Update the playlist indicators
				activity.updatePlaybackUi();

				// Show paused indicator if service is paused
				if (getAudioService() != null && activity.isPlaylistPlaying() &&
						getAudioService().getState() == PlaybackState.Paused) {
					if (activity.positionTicker != null) {
						activity.positionTicker.start();
					}
				}
			}

		} else if ("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist was not saved or was too old, start expanding it.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Hand the playlist to the service only if it has none or the same one
			boolean playIfReady = getAudioService() != null &&
					(getAudioService().getPlaylist() == null ||
							getAudioService().getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio102548_PlaylistManager.getPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Make sure audio service is updated first
				activity.syncServicePlaylist(activity.playlist);

				// Prepare the activity's list using the shared playlist
				activity.updateListView(activity.getListView());

				if (playIfReady) {
					getAudioService().setPlaylist(activity.playlist);
					getAudioService().refresh();
				}
			}
			// Progress is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev491009.app476806.Radio102548.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = broadcast
					.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");

			if (statusName != null) {
				// valueOf throws on a status name that is not a PlaylistStatus.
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
