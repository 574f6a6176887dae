/*
 * On bind it stores the AudioService, raises serviceBound and calls updateNowPlaying at once, then
 * reconciles the playlists: a service with an empty playlist takes the screen's list, and a
 * matching service playlist replaces the screen's. A service playlist that does not match is left
 * alone. When pendingSync is set, the list and the now-playing state are redrawn after that
 * reconciliation.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioService: keeps the service, shows a paused track of this screen's playlist
 * and aligns the screen's and the service's playlists.
 */
final class Radio102542AudioServiceConnection implements ServiceConnection {
	final Radio102542 activity;

	Radio102542AudioServiceConnection(Radio102542 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder whose owner is an AudioService.
		activity.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
		activity.serviceBound = true;
		// This runs before the playlist checks, so the screen is updated even when playlist is
		// null.
		activity.updateNowPlaying();
		// A paused service that is on this screen's playlist stays paused; the time blinks, as the
		// Paused broadcast does.
		if (activity.isPlaylistPlaying() && activity.audioService.getState() == PlaybackState.Paused) {
			activity.playbackTicker.start();
		}
		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A null playlist and a playlist of size 0 both count as empty.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// The service has nothing loaded yet, so it gets this screen's playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setPlayerType(activity.playerType);
			} else if (activity.playlist.matches(servicePlaylist)) {
				// The service's copy of this playlist replaces the screen's, and the adapter shows it.
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setPlayerType(activity.playerType);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// The redraw comes after the playlist swap, so it shows the service's copy;
			// pendingSync is not cleared here.
			if (activity.pendingSync) {
				activity.refreshList(activity.getListView());
				activity.updateNowPlaying();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps the last service.
		activity.serviceBound = false;
	}
}
