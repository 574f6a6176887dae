/*
 * On connect, stores the AudioService from the binder, marks it bound and refreshes the
 * now-playing display, then reconciles playlists. A non-empty service playlist that matches the
 * panel's replaces the panel's and goes into the list adapter. A non-matching one is left alone.
 * An empty or null one is overwritten with the panel's. The refresh and player-type steps run in
 * the first and last cases. Disconnect only clears serviceBound.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionForRadio102559 implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
		radio.serviceBound = true;

		radio.updateNowPlaying();
		if (radio.audioService != null) {
			// On reconnect a paused service makes the elapsed time blink.
			if (radio.isServicePlaying()) {
				final PlaybackState state = radio.audioService.getState();
				if (state == PlaybackState.Paused) {
					if (radio.progressController != null) {
						radio.progressController.start();
					}
				}
			}
		}

		if (radio.playlist != null && radio.audioService != null) {
			final Playlist currentPlaylist = radio.audioService.getPlaylist();

			if (currentPlaylist != null && currentPlaylist.size() != 0) {
				if (radio.playlist.matches(currentPlaylist)) {
					// After this assignment, panel and service share one playlist object.
					radio.playlist = currentPlaylist;
					radio.audioService.refresh();
					radio.audioService.setPlayerType(radio.playerType);

					PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(currentPlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.playerType);
			}

			// With needsSync set, the list and the now-playing display are rebuilt after the
			// playlist is settled.
			if (radio.needsSync) {
				Radio102559.refreshList(radio, radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}

	PlaybackServiceConnectionForRadio102559(Radio102559 panel) {
		radio = panel;
	}

	final Radio102559 radio;
}
