/*
 * Handles the playlist manager's broadcasts for the radio activity. For a loaded or expanded
 * playlist, it takes the playlist from the manager's static holder and applies the activity's
 * playlist mode with repeat turned off. It then syncs that playlist with the audio service's
 * current track and state, shows it in the list and, when flagged dirty, hands it to the service
 * once more. A failed load starts an expansion, and an expansion error hides the action bar's
 * refresh progress.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102560$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the receiver works only through this activity's fields and
	 * methods.
	 */
	final Radio102560 activity;

	public Radio102560$PlaylistManagerReceiver(Radio102560 radio) {
		super();
		activity = radio;
	}

	@Override public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final Radio102560 activity = this.activity;
		if ("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean dirty;
			// Dirty means a service exists and either holds no playlist or holds one matching the
			// activity's current playlist. It is computed before loadNewPlaylist replaces
			// activity.playlist, so it compares against the old one.
			dirty = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			loadNewPlaylist(dirty, true);
		} else if ("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A stored playlist that could not be read falls back to expandPlaylist, which asks
			// the manager service to build it from resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean dirty;
			dirty = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
							activity.audioService.getPlaylist().matches(activity.playlist));
			loadNewPlaylist(dirty, false);
			// Only the expansion path hides the progress, matching expandPlaylist, which is what
			// shows it.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.mivorio.dev491009.app476806.Radio102560.PlaylistManager.broadcast.ERROR".equals(action)) {
			String value;
			value = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
			if (value!=null) {
				// valueOf throws if STATUS names no PlaylistStatus constant; of all the statuses,
				// only ERROR_EXPANDING acts.
				PlaylistStatus status = PlaylistStatus.valueOf(value);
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

	// "loaded" is true for a playlist read from storage, false for a freshly expanded one
	private void loadNewPlaylist(boolean dirty, boolean loaded) {
		PlaylistMode playlistMode;
		RepeatMode repeatMode;
		Playlist savedPlaylist;

		// Repeat is forced off on each new playlist, while the mode comes from the activity: its
		// playlist first, then the service, else sequential.
		repeatMode = RepeatMode.OFF;
		playlistMode = activity.getPlaylistMode();
		savedPlaylist = Radio102560_PlaylistManager.getPlaylist();
		// A null playlist from the manager leaves the activity's playlist and list untouched.
		if (savedPlaylist != null) {
			activity.playlist = savedPlaylist;
			activity.playlist.setRepeatMode(repeatMode);
			activity.playlist.setPlaylistMode(playlistMode);
			syncServicePlaylist(activity.playlist);

			activity.refreshList(activity.getListView());
			// Only a playlist read from storage is saved again here; expandPlaylist already asks
			// the manager to save after expanding.
			if (loaded) {
				activity.savePlaylist();
			}
			if (dirty) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
			}
			if (loaded) {
				activity.updateNowPlaying();
				// Resumes the ticker for a paused service, just as a Paused state broadcast would.
				if ((activity.audioService != null) && activity.isPlayingThisPlaylist() &&
						(activity.audioService.getState() == PlaybackState.Paused)) {

					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}
				}
			}
		}
	}

	// Carries the service's current track and state over to the new playlist and hands it to the service
	private void syncServicePlaylist(Playlist playlist) {
		// Without a service or a playlist, nothing is changed.
		if ((activity.audioService != null) && (playlist != null)) {
			Playlist current = activity.audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// When the service already holds this very object, only the state copy below is
				// needed.
				if (current != playlist) {
					// If a different playlist has other content, the method returns early and the
					// service keeps its own playlist.
					if (!current.matches(playlist)) {
						return;
					}
					// The old current index is kept when the old playlist's item at that index is
					// the service's current item. Otherwise, the service's item is searched for in
					// the new playlist, by item first and then by URI. For example, if the
					// service's item sits at position 5 in the new list, the index becomes 5; with
					// no current item it becomes -1.
					int index = current.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSame(current.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index==-1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An invalid index such as -1 leaves the new playlist's current index as it
					// was.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}
}
