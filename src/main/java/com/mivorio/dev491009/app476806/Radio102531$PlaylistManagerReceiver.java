/*
 * Applies the playlist manager service's results to the activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's static current playlist, forces repeat off, reapplies
 * the activity's playlist mode, lists it, and hands it to the service when the service had no
 * playlist or a matching one. A failed load falls back to expansion, and a finished or failed
 * expansion clears the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102531$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio102531 activity;

	public Radio102531$PlaylistManagerReceiver(Radio102531 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// controllingPlaylist has to be computed before activity.playlist is replaced, because it
		// compares the service's list with the old one. A null service playlist also counts as
		// controlling.
		if("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// playlist is loaded (from file) successfully
			boolean controllingPlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			// Repeat is always reset to OFF on load rather than restored from preferences, while
			// the shuffle mode is kept.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist pl = Radio102531_PlaylistManager.getCurrentPlaylist();
			if(pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only this branch saves right away; the expand request the activity sends already
				// carries SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if(controllingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlaying();
				// Restarts positionTimer when the reloaded list belongs to a paused service,
				// matching what the Paused state broadcast does.
				if((activity.audioService != null) && activity.isServicePlayingPlaylist()
						&& (activity.audioService.getState() == PlaybackState.Paused)) {
					if(activity.positionTimer != null) {
						activity.positionTimer.start();
					}
				}
			}
		} else if("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// playlist couldn't be loaded from file
			// switch to expand
			activity.expandPlaylist();
		} else if("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// do nothing
		} else if("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// playlist is expanded successfully
			boolean controllingPlaylist = (activity.audioService != null)
			&& ((activity.audioService.getPlaylist() == null)
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist pl = Radio102531_PlaylistManager.getCurrentPlaylist();
			if(pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if(controllingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager has no current playlist, so an expand broadcast always
			// clears the spinner.
			activity.hideRefreshing();
		} else if("com.mivorio.dev491009.app476806.Radio102531.PlaylistManager.broadcast.ERROR".equals(action)) {
			String err = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if(err != null) {
				// valueOf throws on a status name outside PlaylistStatus. Only ERROR_EXPANDING
				// clears the spinner, and every other error status is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(err);
				switch(status) {
				case ERROR_EXPANDING:
					activity.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
