/*
 * Links Radio102499 to the bound AudioService: the service is stored, marked bound and the
 * now-playing display updated before the playlists are reconciled. A non-empty service playlist
 * that matches replaces the local field and the adapter's list; an empty or absent one receives
 * the local playlist. On disconnect only serviceBound is cleared, and audioService remains set.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Radio102499 radio;

    PlaybackServiceConnectionAlt(final Radio102499 radio){
    	this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {

		final Object svc = ((ServiceBinder)service).getOwner();

		radio.audioService  = (AudioService) svc;

        radio.serviceBound = true;

        radio.updateNowPlaying();

        // Paused playback of this playlist makes the time blink after the now-playing update, as
        // the Paused broadcast does.
        if ( (radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused) ) {
            radio.startTimeBlink();
		}

		if ( (radio.playlist != null) && (radio.audioService != null) ) {
			final Playlist asPlaylist = radio.audioService.getPlaylist();
			if ( (asPlaylist != null) && (asPlaylist.size() != 0) ) {
				// If the service's non-empty playlist does not match, neither side changes and the
				// player type is left unset.
				if ( radio.playlist.matches(asPlaylist) ) {
					radio.playlist = asPlaylist;
					radio.audioService.refresh();
					radio.audioService.setPlayerType(radio.streamType);
					final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if ( adapter != null ) {
						adapter.setPlaylist(asPlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.streamType);
			}

            // needsPlaylistRestore refreshes the list view and the now-playing display a second
            // time after the playlist is settled.
            if ( radio.needsPlaylistRestore ) {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
			}
		}
	}

    @Override
    public final void onServiceDisconnected(final ComponentName name) {

		radio.serviceBound = false;

	}
}
