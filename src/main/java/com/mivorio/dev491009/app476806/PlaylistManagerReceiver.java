/*
 * Handles playlist-manager broadcasts for Radio102504. A loaded or expanded playlist is read from
 * the manager's static current playlist and given repeat OFF and the activity's playlist mode. It
 * is then synced with the audio service and shown in the list. A failed load triggers an expansion
 * from resources, and an ERROR_EXPANDING status only hides the refresh spinner. The service's
 * playlist is replaced only when the service had none or already matched the activity's previous
 * playlist, so playback of another playlist is left alone.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102504 activity;

	public PlaylistManagerReceiver(Radio102504 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the match is tested against the
			// old playlist; a bound service with no playlist also counts as the same.
			boolean same = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Radio102504_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (same) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateProgress();

				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					PlaybackState state = activity.audioService.getState();
					// A paused track of this playlist restarts the ticker, the same way the Paused
					// case in AudioServiceReceiver does.
					if (state == PlaybackState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be loaded, so one is rebuilt from the resource arrays; the
			// answer comes back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean same = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Radio102504_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (same) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager returned no playlist, so the spinner started by
			// expandPlaylist ends either way.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.Radio102504.PlaylistManager.broadcast.ERROR".equals(action)) {
			String details = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (details != null) {
				// valueOf throws on a name that is not a PlaylistStatus constant; any status other
				// than ERROR_EXPANDING is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(details);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
