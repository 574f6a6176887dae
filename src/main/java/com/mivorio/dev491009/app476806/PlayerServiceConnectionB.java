package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and reconciles the screen's playlist with the service's
 * playlist.
 */
final class PlayerServiceConnectionB implements ServiceConnection {

	final Radio102519 radio;

	PlayerServiceConnectionB(Radio102519 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName component, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
		radio.serviceBound = true;
		Radio102519.prepareState();
		radio.updateNowPlayingUi();
		// Paused playback is handed to resumePausedPlayback once the service is known.
		if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getPlaybackState() == com.mivorio.dev491009.app476806.PlaybackState.Paused)
			Radio102519.resumePausedPlayback(radio);
		String key;
		if (radio.playlist != null && radio.audioService != null) {
			Playlist serviceList = radio.audioService.getPlaylist();
			// An absent or empty service playlist takes the screen's playlist.
			if (serviceList == null || serviceList.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
				AudioService audioservice = radio.audioService;
				key = Radio102519.currentPlaylistKey();
				audioservice.setPlaylistKey(key);
			} else if (radio.playlist.matches(serviceList)) {
				radio.playlist = serviceList;
				radio.audioService.notifyPlaylistChanged();
				AudioService audioservice1 = radio.audioService;
				key = Radio102519.currentPlaylistKey();
				audioservice1.setPlaylistKey(key);
				key = Radio102519.currentPlaylistKey();
				PlaylistAdapter adapter1 = (PlaylistAdapter) radio.getListAdapter();
				if (adapter1 != null)
					adapter1.setPlaylist(serviceList);
			}
			key = Radio102519.currentPlaylistKey();
			// A pending sync runs only after the playlists are reconciled.
			if (radio.pendingSync) {
				Radio102519.applyPendingPlaylistSync(radio);
				Radio102519.refreshPlaybackControls(radio);
			}
		}
	}

	public final void onServiceDisconnected(ComponentName component) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}

}
