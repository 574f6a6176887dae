/*
 * Reacts to Playlist Manager broadcasts by installing the playlist the manager keeps in a static
 * slot. On LOADED or EXPANDED it takes that playlist, forces repeat off, keeps the current
 * playlist mode, syncs it with the audio service and rebinds the list. After LOADED it also saves
 * the playlist and restarts the paused blink; after EXPANDED it hides the refresh spinner.
 * NOT_LOADED falls back to expanding from resources, and an expansion error only hides the
 * spinner. The activity supplies all state and UI through its package-private members.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for the broadcast from the Playlist Manager Service.
 */
public class Radio102520$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio102520 activity;

	public Radio102520$PlaylistManagerReceiver(Radio102520 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service should take the new playlist if it has none or
			// is running the "same" playlist as the one being replaced.
			boolean seekFlag = true;
			// Computed against the playlist being replaced. seekFlag stays true only when the
			// service exists and either has no playlist or has one matching the old playlist;
			// otherwise the service keeps what it is playing.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				seekFlag = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before activity.playlist is replaced, so the new playlist inherits the old
			// one's mode, or the service's, or SEQUENTIAL.
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// The manager hands over the result through a static getter; null means nothing
			// usable, and the activity is then left untouched.
			Playlist rootPlaylist = Radio102520_PlaylistManager.getPlaylist();
			if (rootPlaylist != null) {
				activity.playlist = rootPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.savePlaylist();

				// Check if service should use the new playlist
				if (seekFlag) {
					// seekFlag can only be true when audioService is non-null, so this call needs
					// no extra check.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Refreshes the UI after the swap, so the title, elapsed time and buttons match
				// the new playlist.
				activity.refreshPlaybackUi();
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startBlinking();
				}
			}

		} else if ("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load is not treated as an error: the playlist is rebuilt from the resource
			// arrays instead.
			activity.expandPlaylist();

		} else if ("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same rule as for a loaded playlist, again checked against the playlist about to be
			// replaced.
			boolean seekFlag = true;
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				seekFlag = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist rootPlaylist = Radio102520_PlaylistManager.getPlaylist();
			if (rootPlaylist != null) {
				activity.playlist = rootPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// Not saving playlist here

				// Check if service should use the new playlist
				if (seekFlag) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs whether or not a playlist came back, so the spinner never stays up after an
			// expansion finishes.
			activity.hideRefreshProgress();

		} else if ("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved

		} else if ("com.mivorio.dev491009.app476806.Radio102520.PlaylistManager.broadcast.ERROR".equals(action)) {
			String s = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (s != null) {
				// valueOf throws on any string that is not a PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(s);

				switch (status) {
				case ERROR_EXPANDING: {
					activity.hideRefreshProgress();
				} break;
				default:
					break;
				}
			}
		}

	}

}
