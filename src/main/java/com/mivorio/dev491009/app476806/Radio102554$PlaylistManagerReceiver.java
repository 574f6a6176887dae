/*
 * Applies the playlist manager's results to Radio102554. A loaded or expanded playlist is taken
 * from the manager's static getPlaylist and gets repeat mode OFF and the activity's current
 * playlist mode. It is then synced with the audio service and shown in the list. A NOT_LOADED
 * broadcast starts an expansion, and an ERROR_EXPANDING status hides the progress indicator.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102554$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102554 activity;

    public Radio102554$PlaylistManagerReceiver(Radio102554 radio102554) {
        super();
        activity = radio102554;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Repeat mode is reset to OFF on every load, while the playlist mode is carried over
            // from getPlaylistMode.
            RepeatMode mode = RepeatMode.OFF;
            boolean audioServiceRunning = this.activity.audioService != null;
            // Computed before the playlist field is replaced, so the comparison uses the playlist
            // the activity showed before this load; a service holding no playlist also counts as a
            // match.
            boolean activePlaylistMatchesBase
                    = audioServiceRunning
                    && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().matches(
                    this.activity.playlist));

            PlaylistMode playlistMode = this.activity.getPlaylistMode();

            Playlist playlist = Radio102554_PlaylistManager.getPlaylist();
            // A null playlist from the manager leaves both the activity and the service untouched.
            if (playlist != null) {
                this.activity.playlist = playlist;

                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncPlaylist copies the service's current track index into the new playlist when
                // the service's playlist matches it, and returns without handing it over when it
                // does not.
                Radio102554.syncPlaylist(this.activity, this.activity.playlist);

                this.activity.refreshListView(this.activity.getListView());

                // Unlike the EXPANDED branch below, a loaded playlist is written back through
                // savePlaylist right away.
                this.activity.savePlaylist();

                if (activePlaylistMatchesBase) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.refreshPlaybackState();
                // When the refreshed state shows the service paused on this playlist, the progress
                // timer is restarted, as in the Paused case of the audio service receiver.
                if (this.activity.audioService != null
                        && this.activity.isPlayingPlaylist()) {
                    PlaybackState state = this.activity.audioService.getState();
                    PlaybackState playbackState = PlaybackState.Paused;
                    if (state == playbackState) {
                        if (this.activity.progressTimer != null) {
                            this.activity.progressTimer.start();
                        }
                    }
                }
            }
        } else {
            if ("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                    action)) {
                // A NOT_LOADED broadcast starts an expansion, whose outcome comes back to this
                // receiver as PLAYLIST_EXPANDED or ERROR.
                this.activity.expandPlaylist();
            } else {
                if ("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                        action)) {
                    // Same steps as the LOADED branch, except that nothing is saved and the
                    // progress timer is not restarted.
                    RepeatMode mode = RepeatMode.OFF;
                    boolean audioServiceRunning = this.activity.audioService != null;
                    boolean activePlaylistMatchesBase
                            = audioServiceRunning
                            && (this.activity.audioService.getPlaylist() == null
                            || this.activity.audioService.getPlaylist().matches(
                            this.activity.playlist));

                    PlaylistMode playlistMode = this.activity.getPlaylistMode();

                    Playlist playlist = Radio102554_PlaylistManager.getPlaylist();
                    if (playlist != null) {
                        this.activity.playlist = playlist;

                        this.activity.playlist.setRepeatMode(mode);
                        this.activity.playlist.setPlaylistMode(playlistMode);

                        Radio102554.syncPlaylist(this.activity, this.activity.playlist);

                        this.activity.refreshListView(this.activity.getListView());

                        if (activePlaylistMatchesBase) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.refresh();
                        }
                    }
                    // The progress indicator that expandPlaylist showed is hidden even when the
                    // manager returned no playlist.
                    this.activity.hideProgressIndicator();
                } else {
                    if ("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
                            action)) {
                    } else {
                        if ("com.mivorio.dev491009.app476806.Radio102554.PlaylistManager.broadcast.ERROR".equals(
                                action)) {
                            String statusString = intent.getStringExtra(
                                    "com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
                            // STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING has
                            // an effect, ending the progress indicator, and a missing extra is
                            // ignored.
                            if (statusString != null) {
                                PlaylistStatus filePlaylistStatus = PlaylistStatus.valueOf(
                                        statusString);
                                switch (filePlaylistStatus) {
                                    case ERROR_EXPANDING:
                                        this.activity.hideProgressIndicator();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
