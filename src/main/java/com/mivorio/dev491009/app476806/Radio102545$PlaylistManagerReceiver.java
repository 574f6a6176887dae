/*
 * Applies the playlist manager's results to the Radio102545 screen. A loaded or expanded playlist
 * replaces the activity's playlist, takes this screen's repeat and playlist modes, is synced into
 * the audio service and redrawn in the list. A failed load falls back to expanding from the track
 * resources, and an expansion error only hides the refresh spinner. The playlist itself comes from
 * the static Radio102545_PlaylistManager.getPlaylist, not from the intent.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the UI based on playlist expanding and loading states so that the
 * refresh action progress can be shown correctly.
 */
public class Radio102545$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Radio102545.onStop unregisters this receiver and drops it, so the stored activity is only
     * used while it is started.
     */
    public Radio102545$PlaylistManagerReceiver(Radio102545 radio102545) {
        activity = radio102545;
    }

    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String s = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(s)) {
            // updateService becomes false when no service is bound or the service holds a
            // non-matching playlist; a service with no playlist still counts as updatable.
            // Example: the service holds a playlist for which matches returns false, so the
            // service keeps its own playlist.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatmode = Radio102545.getDefaultRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            // A null playlist from the manager skips every step below and the old list stays on
            // screen.
            Playlist playlist = Radio102545_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // The repeat and playlist modes of the loaded playlist are replaced by the values
                // from getDefaultRepeatMode and getPlaylistMode.
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                // syncServicePlaylist copies the service's current track index into the new
                // playlist before refreshList redraws the rows with it.
                Radio102545.syncServicePlaylist(activity, activity.playlist);
                Radio102545.refreshList(activity, activity.getListView());
                // Only the loaded path writes the playlist back to storage here.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Radio102545.showsArtwork();
                Radio102545.showsTime();
                activity.refreshPlaybackUi();
                // A paused service on this playlist gets the blinking time back, because
                // refreshPlaybackUi does not start the ticker.
                if (activity.audioService != null
                        && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Radio102545.startBlinking(activity);
                }
                Radio102545.usesAudioCache();
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(s)) {
            // A failed load falls back to expandPlaylist, which builds from the track resource
            // arrays and shows the refresh progress.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(s)) {
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatmode = Radio102545.getDefaultRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist playlist = Radio102545_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                Radio102545.syncServicePlaylist(activity, activity.playlist);
                Radio102545.refreshList(activity, activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Radio102545.usesAudioCache();
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(s)
                && "com.mivorio.dev491009.app476806.Radio102545.PlaylistManager.broadcast.ERROR"
                        .equals(s)) {
            // PLAYLIST_SAVED needs no UI work. For ERROR the STATUS extra decides, and only
            // ERROR_EXPANDING hides the spinner; a status name that is not a PlaylistStatus
            // constant makes valueOf throw.
            String status = intent
                    .getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(status);
                switch (playliststatus) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    final Radio102545 activity;
}
