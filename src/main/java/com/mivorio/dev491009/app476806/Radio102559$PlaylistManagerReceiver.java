/*
 * Applies the playlist manager service's results to the activity. After a load or an expansion it
 * takes the playlist the manager left in its static slot, sets repeat to the default and keeps the
 * current shuffle mode, syncs it with the audio service and redraws the list. A failed load starts
 * an expansion, whose EXPANDED or ERROR broadcast ends the refresh spinner; save results are
 * ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102559$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102559 activity;

    public Radio102559$PlaylistManagerReceiver(Radio102559 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before the field is replaced: the service adopts the new playlist only if
            // it had no queue or its queue matched the old playlist, so playback of another
            // playlist is left alone.
            boolean playlistLoaded = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeat = Radio102559.getDefaultRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();

            Playlist playlist2 = Radio102559_PlaylistManager.getPlaylist();

            // A null result from the manager keeps the current playlist and list unchanged.
            if (playlist2 != null) {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);
                Radio102559.syncPlaylistWithService(activity,
                            activity.playlist);
                Radio102559.refreshList(activity, activity.getListView());
                // A loaded playlist is written back at once with the manager's SAVE action.
                activity.savePlaylist();

                if (playlistLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                // Redrawing does not restore blinking, so a paused track gets it restarted here.
                if (activity.audioService != null &&
                        activity.isServicePlaying() &&
                        activity.audioService.getState() ==
                        PlaybackState.Paused) {
                    Radio102559.startBlinking(activity);
                }
            }
        }
        else if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Starts an expansion from the resource arrays; its outcome comes back as
            // PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playlistLoaded = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeat = Radio102559.getDefaultRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();

            Playlist playlist2 = Radio102559_PlaylistManager.getPlaylist();

            if (playlist2 != null) {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);
                Radio102559.syncPlaylistWithService(activity, activity.playlist);
                Radio102559.refreshList(activity, activity.getListView());

                if (playlistLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when the manager returned no playlist. The manager saves
            // expanded playlists itself, as expandPlaylist asks it to.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Do nothing
        }
        else if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String playlistStatus = intent.getStringExtra(
                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");

            if (playlistStatus != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);

                switch (status) {
                // Only an expansion error needs handling here: it ends the spinner that
                // expandPlaylist started.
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
