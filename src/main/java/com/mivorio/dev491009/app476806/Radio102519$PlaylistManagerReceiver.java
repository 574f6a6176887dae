/*
 * Installs playlists that the playlist manager service reports as loaded or expanded. The new list
 * is taken from the manager's static slot. Its repeat mode is reset to OFF while the current
 * shuffle mode is kept, and then it is handed to the service and shown in the list. A loaded list
 * is saved again. A failed load starts an expansion, and an expansion error hides the refresh
 * spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102519$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio102519 radio;

	public Radio102519$PlaylistManagerReceiver(Radio102519 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when the service is bound and either has no playlist or has one matching the
			// activity's current list. It is computed before radio.playlist is replaced, and when
			// it is false the service calls below are skipped.
			boolean playlistIsLocal = !(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the playlist is swapped, so the old list's shuffle mode carries over to
			// the new one.
			PlaylistMode mode = radio.currentPlaylistMode();
			Playlist loaded = Radio102519_PlaylistManager.getPlaylist();
			if (loaded != null) {
				radio.playlist = loaded;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(mode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				radio.savePlaylist();
				if (playlistIsLocal) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.updateNowPlayingUi();
				// Once the UI is refreshed, a paused service has its ticker stopped so the
				// blinking display does not keep running.
				if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.screenTimer != null) {
						radio.screenTimer.stop();
					}
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistIsLocal = !(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = radio.currentPlaylistMode();
			Playlist expanded = Radio102519_PlaylistManager.getPlaylist();
			if (expanded != null) {
				radio.playlist = expanded;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(mode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				if (playlistIsLocal) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102519.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING has an action
				// here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				}
			}
		}
	}

}
