/*
 * Applies the playlist manager service's results to the owning Radio102508. On a load or an
 * expansion it takes the manager's static current playlist and forces repeat mode OFF while
 * keeping the screen's shuffle mode. It then passes the playlist to the audio service and shows it
 * in the list. A failed load starts an expansion, and both a finished expansion and an
 * ERROR_EXPANDING status stop the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102508$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio102508 activity;

	public Radio102508$PlaylistManagerReceiver(Radio102508 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old screen list. It is true when the service has no list or is already
			// using this screen's list, which means the new list should take its place.
			final boolean needUpdate = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			final RepeatMode oldRepeatMode = RepeatMode.OFF;
			// Read before the assignment below because currentPlaylistMode looks at
			// activity.playlist; afterwards it would report the new list's mode instead of the
			// mode the user had.
			final PlaylistMode oldPlaylistMode = activity.currentPlaylistMode();

			final Playlist newPlaylist = Radio102508_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlaylistMode(oldPlaylistMode);

				// syncServicePlaylist hands the list over only when the service has no list or its
				// list matches the new one. The needUpdate block below repeats the handover based
				// on the old list.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				// Only the loaded branch saves here. The expand request built by expandPlaylist
				// already asks the manager to save after expanding.
				activity.savePlaylist();

				if (needUpdate) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.refreshPlaybackUi();

				// refreshPlaybackUi schedules progress updates only while playing, so a paused
				// track on this list restarts the ticker here.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTracker != null)
						activity.progressTracker.start();
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Get ready to expand the playlist
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean needUpdate = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			final RepeatMode oldRepeatMode = RepeatMode.OFF;
			final PlaylistMode oldPlaylistMode = activity.currentPlaylistMode();

			final Playlist newPlaylist = Radio102508_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlaylistMode(oldPlaylistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				if (needUpdate) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// This sits outside the null check, so the spinner stops even when the manager reports
			// no current playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved
		} else if ("com.mivorio.dev491009.app476806.Radio102508.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Get the error code
			String msg = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (msg != null) {
				PlaylistStatus status;
				try {
					// An unknown status name is ignored.
					status = PlaylistStatus.valueOf(msg);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				// Only an expansion error stops the spinner; other error statuses leave it as it
				// is.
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
