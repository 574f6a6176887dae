/*
 * Binds a Radio102519 to the playback service: on connect it stores the service, sets
 * serviceBound, updates the now-playing UI and reconciles playlists. An absent or empty service
 * playlist takes the activity's, while a matching one is adopted by the activity and its adapter.
 * Disconnect clears only serviceBound.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {

	final Radio102519 radio;

	PlayerServiceConnectionB(Radio102519 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName component, IBinder service) {
		// A binder that isn't a ServiceBinder owned by an AudioService makes these casts throw.
		radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
		radio.serviceBound = true;
		radio.updateNowPlayingUi();
		// With active playback paused in the service, screenTimer is started as soon as the
		// service is known.
		if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == com.mivorio.dev491009.app476806.PlaybackState.Paused)
			radio.screenTimer.start();
		if (radio.playlist != null && radio.audioService != null) {
			Playlist serviceList = radio.audioService.getPlaylist();
			// Example: size 0 pushes radio.playlist into the service; a non-empty, non-matching
			// playlist is left alone.
			if (serviceList == null || serviceList.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				AudioService audioservice = radio.audioService;
				audioservice.setPlayerType(radio.playerMode);
			} else if (radio.playlist.matches(serviceList)) {
				// Activity and service now share the same Playlist object.
				radio.playlist = serviceList;
				radio.audioService.refresh();
				AudioService audioservice1 = radio.audioService;
				audioservice1.setPlayerType(radio.playerMode);
				PlaylistAdapter adapter1 = (PlaylistAdapter) radio.getListAdapter();
				if (adapter1 != null)
					adapter1.setPlaylist(serviceList);
			}
			// Rebuilds the list view and updates the now-playing UI once more with the reconciled
			// playlist.
			if (radio.pendingSync) {
				radio.updateListView(radio.getListView());
				radio.updateNowPlayingUi();
			}
		}
	}

	public final void onServiceDisconnected(ComponentName component) {
		radio.serviceBound = false;
	}

}
