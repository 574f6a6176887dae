/*
 * Connects a Radio102497 screen to the playback service. On connect, it stores the service,
 * refreshes the now-playing display and starts the blink timer if this playlist is paused. It then
 * reconciles the screen's playlist with the service's. On disconnect, only the bound flag is
 * cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
	private final Radio102497 radio;
	
	PlaybackServiceConnection2(final Radio102497 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName serviceName, IBinder baton) {
		ServiceBinder binder = (ServiceBinder) baton;
		radio.audioService = (AudioService) binder.getOwner();
		radio.serviceBound = true;
		
		// This runs before the playlist is reconciled, so it reflects the service's state as
		// found.
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isPlayingCurrentPlaylist()) {
			// When connected paused on this screen's playlist, the time blinks, as the Paused
			// broadcast makes it.
			if (radio.audioService.getState() == PlaybackState.Paused) {
				radio.periodicTimer.start();
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes this screen's playlist.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				//Set playlist
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.playerType);
			} else {
				//Update instance if modified.
				if (radio.playlist.matches(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setPlayerType(radio.playerType);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			// A sync that was requested before the connection is carried out now.
			if (radio.pendingSync) {
				radio.refreshList(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName serviceName) {
		// audioService keeps its reference here; only serviceBound reports the loss.
		radio.serviceBound = false;
	}
}
