/*
 * Links Radio102498 to the bound AudioService: it stores the service, marks it bound, refreshes
 * the playback UI, then reconciles playlists. If the service already holds a non-empty playlist
 * matching the local one, the local field and the adapter switch to the service's instance; if the
 * service holds none, the local playlist is pushed to it. Disconnect clears only serviceBound,
 * leaving audioService set.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Radio102498 radio;

    PlaybackServiceConnection3(final Radio102498 radio){
    	this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {

		final Object svc = ((ServiceBinder)service).getOwner();

		radio.audioService  = (AudioService) svc;

        radio.serviceBound = true;

        radio.refreshPlaybackUi();

        // Paused playback of this playlist keeps the ticker stopped after the UI refresh, as the
        // Paused broadcast does.
        if ( (radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused) ) {
            radio.pauseTicker();
		}

		if ( (radio.playlist != null) && (radio.audioService != null) ) {
			final Playlist asPlaylist = radio.audioService.getPlaylist();
			if ( (asPlaylist != null) && (asPlaylist.size() != 0) ) {
				// A non-empty service playlist that does not match is left alone on both sides,
				// and the player type is not set.
				if ( radio.playlist.matches(asPlaylist) ) {
					radio.playlist = asPlaylist;
					radio.audioService.refresh();
					radio.audioService.setPlayerType(radio.preferenceMode);
					final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if ( adapter != null ) {
						adapter.setPlaylist(asPlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.preferenceMode);
			}

            // playlistPending rebinds the list view and refreshes the UI again once the playlist
            // has been settled.
            if ( radio.playlistPending ) {
                radio.bindListAdapter(radio.getListView());
                radio.refreshPlaybackUi();
			}
		}
	}

    @Override
    public final void onServiceDisconnected(final ComponentName name) {

		radio.serviceBound = false;

	}
}
