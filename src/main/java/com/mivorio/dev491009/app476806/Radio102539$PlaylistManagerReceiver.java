/*
 * Applies the playlist manager's broadcasts to the radio activity. A load or expand result is
 * taken from the manager's static current playlist and given repeat OFF and the activity's
 * playlist mode. It is then synced into the audio service and shown. A list that was not loaded
 * falls back to expanding, while expand results and expand errors end the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102539$PlaylistManagerReceiver extends
		BroadcastReceiver {
	final Radio102539 radio;

	public Radio102539$PlaylistManagerReceiver(Radio102539 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it compares the service's list with
			// the old one. It is true when the service has no list or holds the same list, and
			// only then is the new list pushed to the service.
			boolean audioPlaylistLoaded = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().matches(
							radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the list is replaced, so the new list keeps the mode of the old list,
			// else the service's mode, else SEQUENTIAL.
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist loadedPlaylist = Radio102539_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncPlaylist(radio.playlist);

				radio.refreshList(radio.getListView());
				// A loaded list is written back through the manager. The expand path needs no save
				// here, because expandPlaylist already passes SAVE_AFTER_EXPANDING.
				radio.savePlaylist();

				if (audioPlaylistLoaded) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				radio.updateNowPlaying();

				// Resumes the blinking time when the service is paused on this list; otherwise the
				// ticker would only start on the next Paused broadcast.
				if (radio.audioService != null && radio.isPlayingFromThisList()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.progressTracker != null) {
						radio.progressTracker.start();
					}
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// On PLAYLIST_NOT_LOADED the activity builds the list from its resource arrays
			// instead.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean audioPlaylistLoaded = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().matches(
							radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist loadedPlaylist = Radio102539_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncPlaylist(radio.playlist);
				radio.refreshList(radio.getListView());

				if (audioPlaylistLoaded) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}

			// The spinner is hidden even when no playlist came back.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev491009.app476806.Radio102539.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = data.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a status naming no PlaylistStatus constant. Only
				// ERROR_EXPANDING has an effect: it ends the spinner started by expandPlaylist.
				PlaylistStatus playlistStatus = PlaylistStatus
						.valueOf(status);
				switch (playlistStatus) {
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
