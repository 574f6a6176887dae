/*
 * Binds the playback screen to its audio service: it stores the service, refreshes the UI,
 * restarts the timer for a paused playlist and syncs playlists. On disconnect only the bound flag
 * is cleared; the service reference stays.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
	final Radio102538 screen;
	RadioServiceConnection(Radio102538 activity) {
		screen = activity;
	}
	@Override public final void onServiceConnected(ComponentName name, IBinder binder) {
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		screen.audioService = (AudioService) serviceBinder.getOwner();
		screen.serviceBound = true;
		screen.updatePlaybackUi();
		// A paused playlist restarts the position timer.
		if (screen.audioService != null && screen.isPlayingPlaylist()) {
			PlaybackState state = screen.audioService.getState();
			if (state == PlaybackState.Paused) {
				screen.positionTimer.start();
			}
		}
		if (screen.playlist != null && screen.audioService != null) {
			Playlist serviceList = screen.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the screen's; a non-empty one is
			// adopted only when it matches.
			if (serviceList != null && serviceList.size() != 0) {
				if (screen.playlist.matches(serviceList)) {
					// The screen and adapter then share the service's instance.
					screen.playlist = serviceList;
					screen.audioService.refresh();
					screen.audioService.setPlayerType(screen.playbackSource);
					PlaylistAdapter adapter = (PlaylistAdapter) screen.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				screen.audioService.setPlaylist(screen.playlist);
				screen.audioService.refresh();
				screen.audioService.setPlayerType(screen.playbackSource);
			}
			// A pending selection rebuilds the list adapter and refreshes the UI again.
			if (screen.pendingSelection) {
				screen.refreshListAdapter(screen.getListView());
				screen.updatePlaybackUi();
			}
		}
	}
	@Override public final void onServiceDisconnected(ComponentName name) {
		screen.serviceBound = false;
	}
}
