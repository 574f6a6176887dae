/*
 * Handles broadcasts from the playlist manager service that loads, expands, saves and reports
 * errors for this screen's playlist. On a load or expand result, the new playlist is read from the
 * manager's static current-playlist slot. It is given repeat OFF and the activity's shuffle mode,
 * synced with the audio service and shown in the list. A failed load falls back to expanding, and
 * the refresh spinner is hidden when an expansion finishes or fails with ERROR_EXPANDING.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102562$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio102562 activity;

	public Radio102562$PlaylistManagerReceiver(Radio102562 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent arg)
	{
		String action = arg.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it records whether the service had
			// no playlist or held one matching the old one; only then is the new playlist handed
			// over below.
			boolean syncUpdate = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;

			// Read before the swap: getPlaylistMode prefers the old playlist's mode, so the user's
			// shuffle setting carries over to the loaded one.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio102562_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Copies the service's current track index and playback state onto the new
				// playlist before the list is drawn from it.
				activity.syncPlaylistWithService(activity.playlist);

				activity.updateList(activity.getListView());

				// Only the load path writes the playlist back; savePlaylist also puts it in the
				// manager's current-playlist slot.
				activity.savePlaylist();

				if (syncUpdate)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateNowPlaying();
				
				// When the service is paused on this playlist, the ticker is stopped so the time
				// label does not advance.
				if ((activity.audioService != null) && activity.isPlayingPlaylist())
				{
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Paused)
					{
						if (activity.progressTimer != null)
							activity.progressTimer.stop();
					}
				}
			}
		}
		else if ("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else if ("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean syncUpdate = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;

			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Radio102562_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null)
			{
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncPlaylistWithService(activity.playlist);
				
				activity.updateList(activity.getListView());
				if (syncUpdate)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no expanded playlist came back, so the spinner is cleared after every
			// expansion result.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusValue = arg.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (statusValue != null)
			{
				// valueOf throws on an unknown status name; only ERROR_EXPANDING has handling, and
				// every other status is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
		        switch (status)
		        {
		        	case ERROR_EXPANDING:
		        	{
		    			activity.hideRefreshProgress();
		    			break;
		        	}
		        	default:
		        		break;
		        }
			}
		}
	}

}
