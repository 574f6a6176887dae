/*
 * Applies the playlist manager service's results to the activity. LOADED and EXPANDED both adopt
 * the manager's current playlist: repeat is reset to OFF, the activity's shuffle mode is kept, the
 * list is handed to the service and the list view is rebuilt. LOADED also saves the list and
 * restarts the pause ticker, while EXPANDED hides the refresh spinner. NOT_LOADED falls back to
 * expandPlaylist, whose result comes back here as EXPANDED. An ERROR carrying ERROR_EXPANDING also
 * hides the spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102542$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, service and list view are updated; set once in the constructor.
     */
    final Radio102542 activity;

    public Radio102542$PlaylistManagerReceiver(Radio102542 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. It is true when the service has no
            // playlist or holds one matching the old list, so the service is switched to the new
            // list only if it was already playing this screen's list or had none.
            boolean wasInUse = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read from the activity's current playlist before the swap, so the user's
            // shuffle choice carries over to the new list.
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio102542_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity's existing list and the service
            // untouched.
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // Carries the service's current track over to the new list by index or URI before
                // the list view is rebuilt around it.
                this.activity.syncPlaylistWithService(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.savePlaylist();
                if (wasInUse) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateNowPlaying();
                // Rebuilding the list does not restart the pause ticker, so it is restarted here
                // when the service is paused on this playlist.
                if (this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getState() == PlaybackState.Paused && this.activity.playbackTicker != null) {
                    this.activity.playbackTicker.start();
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing saved could be loaded, so the list is built again from the bundled track
            // resources; expandPlaylist also shows the refresh spinner.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasInUse2 = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode2 = RepeatMode.OFF;
            PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
            Playlist newPlaylist2 = Radio102542_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist2 != null) {
                this.activity.playlist = newPlaylist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playlistMode2);
                this.activity.syncPlaylistWithService(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (wasInUse2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist, so it never stays
            // running after an expansion ends.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev491009.app476806.Radio102542.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf needs the exact PlaylistStatus constant name; only ERROR_EXPANDING
                // changes the UI.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
