/*
 * Reacts to the playlist manager service's broadcasts on behalf of the radio activity. When a
 * playlist is loaded or expanded, the receiver fetches it from the manager's static holder, resets
 * repeat to off, keeps the current shuffle mode and installs it as the activity's playlist. It
 * then passes the playlist to the audio service and refreshes the list; a load also saves the
 * playlist back. A failed load starts an expansion from the bundled resources, and the refresh
 * spinner is hidden once an expansion finishes or reports an error.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102537$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102537 activity;

    public Radio102537$PlaylistManagerReceiver(Radio102537 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. It is false while unbound, and true when the bound service holds
            // no playlist yet, so a first playlist is pushed to the service.
            boolean playingThisPlaylist = activity.audioService == null ? false : (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().matches(activity.playlist) : true);

            // Repeat is reset to OFF on every load. The shuffle mode is read while the old
            // playlist is still in place, so it carries over to the new one.
            RepeatMode receivedRepeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio102537_PlaylistManager.getPlaylist();
            // A null result leaves the old playlist and the list as they were.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(receivedRepeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist can move the new playlist's current index onto the service's
                // track, and that happens before the list is rebuilt from the playlist.
                syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Writes the loaded playlist back through the manager, which also puts this
                // playlist in the manager's static holder.
                activity.savePlaylist();

                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();
                // updateNowPlaying leaves the ticker alone, so it is stopped here when the service
                // reports Paused for this playlist.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.positionTimer != null) {
                        activity.positionTimer.stop();
                    }
                }
            }
        }
        else if ("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved copy could be loaded, so the manager is asked to rebuild the playlist from
            // the bundled resource arrays.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playingThisPlaylist = activity.audioService == null ? false : (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().matches(activity.playlist) : true);

            RepeatMode receivedRepeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio102537_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(receivedRepeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev491009.app476806.Radio102537.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorText = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (errorText != null) {
                // The STATUS extra must name a PlaylistStatus constant exactly, because valueOf
                // throws on any other string.
                PlaylistStatus status = PlaylistStatus.valueOf(errorText);
                switch (status) {
                    // Only an expansion failure needs the spinner hidden; every other status is
                    // ignored.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Hands a reloaded playlist to the audio service, keeping the current
    // track and the playback state in step with what the service is playing.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing while unbound or when given a null playlist.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.checkState();

                // When the service already holds this very object, the index is left alone and
                // only the playback state is copied over.
                if (currentPlaylist != newPlaylist) {
                    // A different playlist that does not match returns early, before the service
                    // receives anything, so the service keeps playing its own playlist.
                    if (! currentPlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int currentIndex = currentPlaylist.getCurrentIndex();
                    // The old index is kept only while it still points at the service's current
                    // item. Otherwise that item is looked up in the new list with indexOf and,
                    // failing that, by URI. Example: old index 3 no longer holds the service's
                    // track, the track is found at 5 in the new list, and 5 becomes the current
                    // index.
                    if (currentIndex == -1 || ! AudioItem.isSame(currentPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                        // Look the service's current track up in the new playlist
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = newPlaylist.indexOf(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // Reached only when the service had a playlist; the service's state is mirrored
                // into the new one.
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }

            // A service with no playlist also receives the new one, but without any index or state
            // syncing.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }
}
