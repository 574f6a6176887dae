/*
 * Applies Radio102515_PlaylistManager results to the activity. On LOADED or EXPANDED it takes the
 * manager's static current playlist, sets its repeat and playlist modes, and moves the service's
 * playing position over to it. It then rebuilds the list and refreshes the now-playing display.
 * NOT_LOADED falls back to expanding from resources, and EXPANDED or an ERROR_EXPANDING error ends
 * the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102515$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio102515 activity;

	public Radio102515$PlaylistManagerReceiver(Radio102515 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Get the new playlist and rebuild the adapter
			boolean replaceCurrentPlaylist = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			// replaceCurrentPlaylist is decided above against the old activity playlist, before it
			// is overwritten. It is true when the service has no playlist or holds the one being
			// replaced.
			RepeatMode repeatMode = Radio102515.getDefaultRepeatMode();
			// The mode is read before the swap, so the current shuffle setting carries over;
			// repeat restarts at OFF on every reload.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio102515_PlaylistManager.getCurrentPlaylist();
			// When the manager has no current playlist, nothing is changed.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Move any playlist that is playing to replace any updated playlist
				Radio102515.replaceServicePlaylist(activity, activity.playlist);

				Radio102515.showPlaylist(activity, activity.getListView());
				// Only a loaded playlist is saved again here; the expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist();

				// This also covers the case where replaceServicePlaylist returned early: the
				// service's playlist matched the old list but not the new one.
				if (replaceCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio102515.isPodcastMode();
				Radio102515.showsTime();
				activity.updateNowPlaying();

				// Blink the time view if playback of this playlist is paused
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					// If the service is paused on this playlist, the time view resumes blinking.
					Radio102515.startBlinking(activity);
				}
				Radio102515.supportsCaching();
			}
		}
		else if ("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist could be loaded, so the playlist is rebuilt from the resource
			// arrays.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Get the new playlist and rebuild the adapter
			boolean replaceCurrentPlaylist = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = Radio102515.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio102515_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Move any playlist that is playing to replace any updated playlist
				Radio102515.replaceServicePlaylist(activity, activity.playlist);

				Radio102515.showPlaylist(activity, activity.getListView());

				if (replaceCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio102515.supportsCaching();
			}
			// The spinner is hidden even when no playlist was delivered.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do
		}
		else if ("com.mivorio.dev491009.app476806.Radio102515.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only ERROR_EXPANDING is acted on; a status name that is not a PlaylistStatus
				// constant makes valueOf throw IllegalArgumentException.
				PlaylistStatus value = PlaylistStatus.valueOf(status);
				switch (value) {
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
