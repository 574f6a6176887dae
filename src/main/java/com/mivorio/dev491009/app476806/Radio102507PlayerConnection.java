/*
 * On connect it stores the service, marks the screen connected, refreshes the playback display,
 * reconciles the playlists and then replays a start that waited for the service. On disconnect
 * only serviceConnected is cleared, and audioService keeps its last value.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio102507 to the audio service. On connect the screen and the service end up on one
 * playlist: an empty service takes the screen's, a service on the same playlist gives its own
 * instance to the screen.
 */
final class Radio102507PlayerConnection implements ServiceConnection
{
	final Radio102507 radio;

	Radio102507PlayerConnection(Radio102507 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder owned by an AudioService, or the casts throw
		// ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
		radio.serviceConnected = true;
		radio.refreshPlaybackUi();

		// A paused service on this screen's playlist stays paused; the ticker is stopped, as the
		// Paused broadcast does.
		if ((radio.audioService != null) && radio.isPlayingHere() && (radio.audioService.getState() == PlaybackState.Paused))
		{
			radio.progressHelper.stop();
		}

		if ((radio.playlist != null) && (radio.audioService != null))
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist goes to the else branch, which gives the service
			// this screen's playlist.
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
			{
				// A non-empty playlist that does not match is left alone.
				if (radio.playlist.matches(servicePlaylist))
				{
					// After the swap, the screen, the service and the adapter all work on one
					// Playlist object.
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setPlayerType(radio.playerType);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			else
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.playerType);
			}

			// A start the list waited for runs once the service holds a playlist.
			if (radio.startupPending)
			{
				radio.refreshList(radio.getListView());
				radio.refreshPlaybackUi();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceConnected = false;
	}
}
