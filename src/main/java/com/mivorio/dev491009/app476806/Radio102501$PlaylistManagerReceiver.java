/*
 * Reacts to the playlist manager service's results for the Radio102501 activity. A loaded or
 * expanded playlist is taken from the manager's static current-playlist slot, given repeat mode
 * OFF and the activity's playlist mode, pushed to the audio service and shown in the list. After a
 * load it is also saved again. A failed load starts an expansion, and the end of an expansion or
 * an expansion error hides the refresh progress in the action bar.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
class Radio102501$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102501 activity;
	
	public Radio102501$PlaylistManagerReceiver(Radio102501 activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced: true when the service is bound and
			// either holds no playlist or holds one matching the old playlist, so the service only
			// follows the new playlist if it was already on this one.
			boolean playlistsMatch = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			
			// Repeat mode is reset to OFF for every loaded playlist, whatever was stored.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			// The manager hands the playlist over through its static slot rather than through the
			// intent; a null result skips the whole update.
			Playlist newPlaylist = Radio102501_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				activity.applyPlaylistToService(activity.playlist);
				activity.refreshList(activity.getListView());
				// Writes the loaded playlist back through the manager, after its repeat and
				// playlist modes were set here.
				activity.savePlaylist();
				
				if (playlistsMatch) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
	            activity.refreshPlaybackState();
			    if (activity.audioService != null) {
					// If the service is paused on this playlist, the progress ticker is stopped so
					// the time does not advance.
					if (activity.isPlaylistActive() && (activity.audioService.getState() == PlaybackState.Paused)) {
			            if (activity.progressTimer != null) {
				        	activity.progressTimer.stop();
			            }
					}
			    }
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With nothing to load, the playlist is rebuilt from the resource arrays by the
			// manager.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same handover as a load but without a save here; the expand request already asks the
			// manager to save afterwards.
			boolean playlistsMatch = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio102501_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				activity.applyPlaylistToService(activity.playlist);
				activity.refreshList(activity.getListView());
				
				if (playlistsMatch) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Hidden even when no playlist came back, so the spinner never stays on after an
			// expansion ends.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.Radio102501.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The STATUS extra must name a PlaylistStatus constant exactly, since valueOf throws
			// otherwise; only ERROR_EXPANDING has an effect.
			String statusName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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
