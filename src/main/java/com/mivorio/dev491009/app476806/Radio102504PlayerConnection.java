/*
 * Callback that hands Radio102504 its AudioService and then reconciles playlists. It stores the
 * service, shows the current position and restarts the ticker for a paused matching playlist. It
 * then adopts a matching non-empty service playlist or pushes the screen's playlist into an empty
 * service, and only after that runs a pending list restore.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio102504 to the audio service. On connect the screen and the service end up on one
 * playlist: an empty service takes the screen's, a service on the same playlist gives its own
 * instance to the screen.
 */
final class Radio102504PlayerConnection implements ServiceConnection
{
	final Radio102504 radio;
	Radio102504PlayerConnection(Radio102504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
		radio.serviceBound = true;
		radio.updateProgress();

		// A paused service on this screen's playlist stays paused; the time blinks, as the
		// Paused broadcast does.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.progressTicker.start();

		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0)
			{
				// A different non-empty service playlist leaves both sides unchanged, so the
				// service keeps its own list.
				if (radio.playlist.matches(servicePlaylist))
				{
					// Taking the service's object puts both on one instance, so the list adapter
					// is switched to it too.
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setPlayerType(radio.playerType);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			else
			{
				// A null or empty service playlist counts as free, so the screen's playlist and
				// player type are installed.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.playerType);
			}

			// A restore the list waited for runs once the service holds a playlist.
			if (radio.restorePending)
			{
				radio.refreshList(radio.getListView());
				radio.updateProgress();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBound = false;
	}
}
