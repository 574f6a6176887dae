package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service in this process and links it to this activity's playlist.
 */
final class AudioServiceConnection102565 implements ServiceConnection {
	final Radio102565 radio;

	AudioServiceConnection102565(final Radio102565 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		/*
		 * This is called when the connection with the service has been
		 * established, giving us the service object we can use to interact with
		 * the service. Because we have bound to a explicit service that we know
		 * is running in our own process, we can cast its IBinder to a concrete
		 * class and directly access it.
		 */
		radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
		radio.serviceConnected = true;

		// Check to see if there is currently a track playing for this playlist
		radio.updatePlaybackState();

		// If there's an existing service and this playlist is already paused,
		// make the elapsed time blink.
		if (radio.audioService != null && radio.isPlayingThisPlaylist()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			if (radio.progressTicker != null) {
				radio.progressTicker.start();
			}
		}

		// Link the service to this playlist
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by ours. Otherwise the service's
			// list wins, but only when it is this same playlist.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.playerType);
			} else {
				// If the service holds this same playlist, share its object and
				// refresh the activity
				if (radio.playlist.matches(servicePlaylist)) {
					// From here on, the activity, the service and the adapter all share the same
					// Playlist object.
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setPlayerType(radio.playerType);

					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}

			// A pending refresh is handed to the list refresh, which applies it and clears the flag,
			// only after the service playlist has been linked above.
			if (radio.refreshPending) {
				radio.updateListView(radio.getListView());
				radio.updatePlaybackState();
			}
		}
	}

	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		radio.serviceConnected = false;
	}

}
