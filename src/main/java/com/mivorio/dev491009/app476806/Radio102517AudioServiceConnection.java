package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the audio service, refreshes the now-playing UI and reconciles playlists. A
 * service with no tracks is given the activity's playlist. A service holding a matching playlist
 * has its instance adopted by the activity and adapter. Disconnection only clears audioBound.
 */
final class Radio102517AudioServiceConnection implements ServiceConnection {
	final Radio102517 radio;

	Radio102517AudioServiceConnection(final Radio102517 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		Playlist playlist;
		radio.audioService = (AudioService)((ServiceBinder)service).getOwner();
		radio.audioBound = true;
		radio.updateNowPlayingUi();
		if(radio.audioService != null) {
			// When this playlist is paused, the progress ticker is started anyway so the frozen
			// position is shown.
			if(radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
				radio.startProgressTicker();
			}
		}
		if(radio.playlist != null && radio.audioService != null) {
			playlist = radio.audioService.getPlaylist();
			// A service with nothing loaded takes the activity's playlist, then gets a refresh and
			// the source type.
			if(playlist == null || playlist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.sourceType);
			}
			else if(radio.playlist.matches(playlist)){
				// Adopting the service's own instance makes the activity, the adapter and the
				// service share one playlist object; a non-matching loaded playlist is left
				// untouched.
				radio.playlist = playlist;
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.sourceType);
				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// A pending reload rebuilds the list adapter and refreshes the now-playing UI again.
			if(radio.playlistNeedsReload) {
				radio.updateListAdapter(radio.getListView());
				radio.updateNowPlayingUi();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.audioBound = false;
	}
}
