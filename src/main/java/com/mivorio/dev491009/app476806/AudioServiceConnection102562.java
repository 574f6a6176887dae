package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service in this process and links it to this activity's playlist.
 */
final class AudioServiceConnection102562 implements ServiceConnection {
	final Radio102562 radio;

	AudioServiceConnection102562(final Radio102562 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
		radio.serviceConnected = true;
		radio.updateNowPlaying();

		// A service paused on this playlist makes the elapsed time blink.
		if (radio.audioService != null && radio.isPlayingPlaylist()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			if (radio.progressTimer != null) {
				radio.progressTimer.start();
			}
		}

		if (radio.playlist != null && radio.audioService != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by ours; the same playlist held by
			// the service is adopted, so both share one object.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.playbackType);
			} else if (radio.playlist.matches(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.playbackType);

				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			if (radio.pendingSync) {
				radio.updateList(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.serviceConnected = false;
	}
}
