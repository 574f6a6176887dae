/*
 * Applies playlist-manager broadcasts to the Radio102561 activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's current playlist as the activity's playlist, forces
 * repeat off while keeping the previous playlist mode, hands it to the service and redraws the
 * list; only the loaded path also saves it and refreshes the playback display. PLAYLIST_NOT_LOADED
 * starts an expansion instead. The expanded path and an ERROR_EXPANDING status both hide the
 * refresh progress.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102561$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102561 radio;

	public Radio102561$PlaylistManagerReceiver(final Radio102561 pActivity) {
		super();
		radio = pActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True only when the service is bound and has either no playlist or one matching the
			// activity's old playlist; it must be decided before radio.playlist is replaced below,
			// because the comparison uses the previous value.
			final boolean areRefreshOrPlayActionsScheduled;
			if (radio.audioService != null) {
				final Playlist currentPlaylist;
				currentPlaylist = radio.audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.matches(radio.playlist)) {
					areRefreshOrPlayActionsScheduled = true;
				} else {
					areRefreshOrPlayActionsScheduled = false;
				}
			} else {
				areRefreshOrPlayActionsScheduled = false;
			}
			final RepeatMode orig_repeat_mode = RepeatMode.OFF;
			// Read before the playlist is replaced, so the mode comes from the old playlist, else
			// the service, else SEQUENTIAL, and the user's shuffle setting carries over.
			final PlaylistMode orig_playlist_mode = radio.getPlaylistMode();
			final Playlist updatedPlaylist = Radio102561_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's playlist, the service and the list as
			// they were.
			if (updatedPlaylist != null) {
				radio.playlist = updatedPlaylist;
				radio.playlist.setRepeatMode(orig_repeat_mode);
				radio.playlist.setPlaylistMode(orig_playlist_mode);
				radio.updateServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				// savePlaylist publishes radio.playlist to the manager and starts a SAVE, so the
				// stored copy carries the restored modes.
				radio.savePlaylist();
				if (areRefreshOrPlayActionsScheduled) {
					// audioService is non-null here because the flag is only set true when it was
					// bound above.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.refreshPlayback();
				// A paused service should not show a running ticker, so it is stopped after the
				// refresh.
				if (radio.audioService != null && radio.isPlayingPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.progressTicker != null) radio.progressTicker.stop();
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no stored playlist could be loaded, the playlist is built from the track
			// resources through the manager; its result comes back as PLAYLIST_EXPANDED.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same flow as PLAYLIST_LOADED but without saving or refreshing playback, and progress
			// is hidden even when no playlist came back.
			final boolean areRefreshOrPlayActionsScheduled;
			if (radio.audioService != null) {
				final Playlist currentPlaylist;
				currentPlaylist = radio.audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.matches(radio.playlist)) {
					areRefreshOrPlayActionsScheduled = true;
				} else {
					areRefreshOrPlayActionsScheduled = false;
				}
			} else {
				areRefreshOrPlayActionsScheduled = false;
			}
			final RepeatMode orig_repeat_mode = RepeatMode.OFF;
			final PlaylistMode orig_playlist_mode = radio.getPlaylistMode();
			final Playlist updatedPlaylist = Radio102561_PlaylistManager.getCurrentPlaylist();
			if (updatedPlaylist != null) {
				radio.playlist = updatedPlaylist;
				radio.playlist.setRepeatMode(orig_repeat_mode);
				radio.playlist.setPlaylistMode(orig_playlist_mode);
				radio.updateServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				if (areRefreshOrPlayActionsScheduled) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			radio.hideProgress();
		} else if (!"com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev491009.app476806.Radio102561.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String strStatus = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (strStatus != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
				switch (status) {
				// Only an expansion error hides the progress indicator; other statuses are
				// ignored.
				case ERROR_EXPANDING:
					radio.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
