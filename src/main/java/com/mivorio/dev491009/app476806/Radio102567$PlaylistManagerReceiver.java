/*
 * Reacts to broadcasts from the playlist manager service. A finished load or expansion installs
 * the manager's playlist in the radio activity. A failed load starts an expansion instead, and an
 * expansion error stops the refresh spinner. The installed playlist gets repeat mode OFF and keeps
 * the activity's playlist mode. The service is handed the new playlist when it was playing the old
 * one or had none.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102567$PlaylistManagerReceiver
		extends BroadcastReceiver
{
	final Radio102567 activity;

	public Radio102567$PlaylistManagerReceiver(Radio102567 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, because it compares the service's
			// playlist with the old one; computing it afterwards would test the new playlist. A
			// service with no playlist counts as a match.
			boolean isCurrentPlaylistForService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The manager returns its result through a static getter; null leaves the activity's
			// playlist and list untouched.
			Playlist refreshedPlaylist = Radio102567_PlaylistManager.getPlaylist();
			if (refreshedPlaylist != null)
			{
				activity.playlist = refreshedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				// A loaded playlist is written back through the manager here; the expanded branch
				// skips this because expandPlaylist already sent SAVE_AFTER_EXPANDING with its
				// request.
				activity.savePlaylist();

				// Now update service playlist if it was for our old playlist.
				if (isCurrentPlaylistForService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updatePlaybackUi();
				// If the service is paused on this playlist, the ticker that the Paused state
				// normally starts is started again for the reloaded list.
				if (activity.audioService != null && activity.isPlayingThisPlaylist())
				{
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Paused)
					{
						if (activity.progressUpdater != null)
							activity.progressUpdater.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action))
		{
			// When the manager reports that no playlist was loaded, the activity asks it to expand
			// one from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action))
		{
			boolean isCurrentPlaylistForService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist refreshedPlaylist = Radio102567_PlaylistManager.getPlaylist();
			if (refreshedPlaylist != null)
			{
				activity.playlist = refreshedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// Now update service playlist if it was for our old playlist.
				if (isCurrentPlaylistForService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev491009.app476806.Radio102567.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// The status arrives as an enum name, and valueOf throws if it is not a PlaylistStatus
			// constant. Only ERROR_EXPANDING has an effect: it hides the spinner that
			// expandPlaylist showed.
			String statusString = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
