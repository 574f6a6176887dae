/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist, read from
 * the manager's static current playlist rather than the intent, becomes the activity's playlist
 * with repeat set to OFF and the current playlist mode kept. It is then synced to the audio
 * service and shown in the list. A failed load falls back to expansion, whose result comes back
 * later as PLAYLIST_EXPANDED. The action-bar spinner is hidden when expansion finishes or reports
 * ERROR_EXPANDING.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102526$PlaylistManagerReceiver	extends BroadcastReceiver
{
	final Radio102526 radio;

	public Radio102526$PlaylistManagerReceiver(Radio102526 parentActivity)
	{
		this.radio = parentActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before radio.playlist is replaced. It is true when the service has no
			// playlist or holds one matching the old playlist, so the new playlist must be pushed
			// to the service afterwards.
			boolean wasPlayingPlaylist = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().matches(radio.playlist)));

			RepeatMode repeatMode = RepeatMode.OFF;

	  		PlaylistMode playlistMode = radio.getPlaylistMode();

	  		// A null result means nothing usable was loaded, and the broadcast then changes
	  		// nothing.
	  		Playlist loadedPlaylist = Radio102526_PlaylistManager.getCurrentPlaylist(); 

			if (loadedPlaylist != null)
			{
	  			radio.playlist = loadedPlaylist;
	  			radio.playlist.setRepeatMode(repeatMode);
	  			radio.playlist.setPlaylistMode(playlistMode);

				// Carries the service's current track and playback state into the new playlist
				// before the list is rebuilt, so the right row is marked.
				radio.syncServicePlaylist(radio.playlist);

				radio.refreshList(radio.getListView());

				// Only the load path saves here; the expansion request already asks the manager to
				// save after expanding.
				radio.savePlaylist();
				
				if (wasPlayingPlaylist)
				{
					radio.audioService.setPlaylist(radio.playlist);

					radio.audioService.refresh();
				}
				
				radio.updateNowPlaying();

				// Blink the elapsed time if our playlist is paused
				if (radio.audioService != null)
				{
					if (radio.isPlayingThisPlaylist())
					{
						if (radio.audioService.getState() == PlaybackState.Paused)
						{
							if (radio.progressTicker != null)
							{
								radio.progressTicker.start();
							}
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A load that found nothing falls back to rebuilding the playlist from the resource
			// arrays; expandPlaylist shows the spinner until PLAYLIST_EXPANDED or ERROR arrives.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same check as for a load, again taken before the playlist field changes.
			boolean wasPlayingPlaylist = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().matches(radio.playlist)));

			RepeatMode repeatMode = RepeatMode.OFF;

	  		PlaylistMode playlistMode = radio.getPlaylistMode();

	  		Playlist loadedPlaylist = Radio102526_PlaylistManager.getCurrentPlaylist(); 

			if (loadedPlaylist != null)
			{	
	  			radio.playlist = loadedPlaylist;
	  			radio.playlist.setRepeatMode(repeatMode);
	  			radio.playlist.setPlaylistMode(playlistMode);

				radio.syncServicePlaylist(radio.playlist);

				radio.refreshList(radio.getListView());

				if (wasPlayingPlaylist)
				{
					radio.audioService.setPlaylist(radio.playlist);
					
					radio.audioService.refresh();
				}
			}

			// Hidden even when no playlist came back, so the spinner does not outlive the
			// expansion.
			radio.hideProgress();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra(	"com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");

			if (status != null)
			{
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant.
				PlaylistStatus savedStatus = PlaylistStatus.valueOf(status);

				switch (savedStatus)
				{
					case ERROR_EXPANDING:

						radio.hideProgress();

						break;
					
					default:
						
						break;
				}
			}
		}
	}
}
