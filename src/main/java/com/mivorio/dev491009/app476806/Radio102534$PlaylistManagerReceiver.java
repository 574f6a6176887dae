/*
 * Applies playlist manager broadcasts to the radio activity. A loaded or expanded playlist is read
 * from the manager's static holder, not from the intent. It then replaces the activity's playlist,
 * is synced to the audio service and is redrawn. A not-loaded result starts an expansion instead,
 * and an expansion error only hides the refresh spinner. The activity creates and registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} that listens for status updates
 * from an {@link Radio102534_PlaylistManager} service.
 */
public class Radio102534$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity that created this broadcast receiver, so
	 * it can be updated when changes occur.
	 */
	final Radio102534 activity;

	/**
	 * Constructor.
	 *
	 * @param activity The Radio102534 activity that is
	 * 	interested in future refresh status updates.
     */
	public Radio102534$PlaylistManagerReceiver(final Radio102534 activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// The intent carries only the action; the new playlist comes from
		// Radio102534_PlaylistManager.getCurrentPlaylist.
		if ("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// We have a fresh playlist.
			final AudioService audioService = activity.audioService;
			// Computed before activity.playlist is replaced, so it compares the service against
			// the old playlist. It is true when the service holds no playlist or one matching the
			// old list.
			boolean servicePlaylistIsCurrent =
					null != audioService &&
							(null == audioService.getPlaylist() ||
									audioService.getPlaylist().matches(activity.playlist));
			// Repeat is forced off on every reload, while the shuffle mode is carried over from
			// the current playlist or service.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist freshPlaylist = Radio102534_PlaylistManager.getCurrentPlaylist();
			if (null != freshPlaylist) {
				activity.playlist = freshPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncPlaylist returns early when the service's playlist does not match the new
				// one. The servicePlaylistIsCurrent block below still hands the list over when the
				// service was on the old one.
				Radio102534.syncPlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				// Only the loaded branch saves here; the expand request already asks the manager
				// to save after expanding.
				activity.savePlaylist();
				if (servicePlaylistIsCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlaying();

				if (null != activity.audioService) {
					// A paused service gets its progress ticker stopped so the elapsed time stays
					// still after the refresh.
					if (activity.isPlayingCurrentPlaylist() &&
							activity.audioService.getState() == PlaybackState.Paused) {
						if (null != activity.progressUpdater) {
							activity.progressUpdater.stop();
						}
					}
				}
			}
		} else if ("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// We have to expand the playlist instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// We have a fresh playlist.
			final AudioService audioService = activity.audioService;
			// Same steps as the loaded branch, without the save or the paused check.
			boolean servicePlaylistIsCurrent =
					null != audioService &&
							(null == audioService.getPlaylist() ||
									audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist freshPlaylist = Radio102534_PlaylistManager.getCurrentPlaylist();
			if (null != freshPlaylist) {
				activity.playlist = freshPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Radio102534.syncPlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				if (servicePlaylistIsCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no fresh playlist was found, so the spinner started by expandPlaylist
			// always ends here.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev491009.app476806.Radio102534.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (null != statusText) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
					case ERROR_EXPANDING:
						// There was an error expanding the playlist.
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}
