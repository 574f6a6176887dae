/*
 * Applies the playlist manager service's results to Radio102514. A loaded or expanded playlist is
 * read from the manager's static current playlist. It is given repeat OFF and the activity's
 * current playlist mode, installed as the activity's playlist, passed to the audio service and
 * redrawn. A not-loaded result starts an expansion, and an expansion error hides the refresh
 * spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102514$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102514 activity;

    public Radio102514$PlaylistManagerReceiver(Radio102514 activity) {
        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // samePlaylist is computed before activity.playlist is replaced, so it compares the
            // service's list with the old one. It is true when the service has no playlist or its
            // playlist matches the old one, and being true also implies audioService is non-null
            // for the calls below. getPlaylistMode likewise reads the mode from the old list.
            boolean samePlaylist = (activity.audioService != null && (activity.audioService
                    .getPlaylist() == null || activity.audioService
                    .getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist tempPlaylist = Radio102514_PlaylistManager.getCurrentPlaylist();
            // With no current playlist in the manager, the activity keeps its list and the
            // progress display is not refreshed.
            if (tempPlaylist != null) {
                activity.playlist = tempPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the loaded branch saves here; the expand request already asks the manager
                // to save after expanding.
                activity.savePlaylist();
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // After the reload the progress display is refreshed. If the service is paused on
                // this list, the progress ticker is started, matching what the audio receiver does
                // on a Paused state.
                activity.updateProgress();
                if (activity.audioService != null
                        && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressUpdater != null) {
                            activity.progressUpdater.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Expand playlist.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean samePlaylist = (activity.audioService != null && (activity.audioService
                    .getPlaylist() == null || activity.audioService
                    .getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist tempPlaylist = Radio102514_PlaylistManager.getCurrentPlaylist();
            if (tempPlaylist != null) {
                activity.playlist = tempPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist was available, because the expansion
            // that showed it has ended either way.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once saved.
        } else if ("com.mivorio.dev491009.app476806.Radio102514.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusStr = intent
                    .getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            // STATUS must name a PlaylistStatus constant; a missing or unknown name leaves status
            // null and nothing happens. Only ERROR_EXPANDING has an effect, and it hides the
            // spinner shown by expandPlaylist.
            PlaylistStatus status = null;
            if (statusStr != null) {
                try {
                    status = PlaylistStatus.valueOf(statusStr);
                } catch (IllegalArgumentException e) {
                    status = null;
                }
            }
            if (status != null) {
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
