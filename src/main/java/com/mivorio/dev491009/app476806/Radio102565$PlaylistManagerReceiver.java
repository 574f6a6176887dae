/*
 * Applies the playlist manager's results to the radio list activity. On a load or an expansion it
 * takes the manager's static current playlist and installs it with repeat off and the current
 * shuffle mode. It then carries the service's track and state over, redraws the list, and
 * re-points the playback service if that service was on this list. A failed load starts an
 * expansion, whose result comes back here, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102565$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102565 activity;

    public Radio102565$PlaylistManagerReceiver(Radio102565 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean playing = false;
            // Computed before the playlist is replaced, so matches compares against the list the
            // service may be playing; a service with no playlist counts as playing this one.
            if (this.activity.audioService != null) {
                Playlist serviceListPlaylist = this.activity.audioService.getPlaylist();
                if ((serviceListPlaylist == null) || serviceListPlaylist.matches(this.activity.playlist)) {
                    playing = true;
                }
            }
            // Repeat is reset to OFF on every load, whatever mode was set before.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio102565_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);
                this.activity.transferPlaybackState(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                // Only the load path saves here: savePlaylist republishes this playlist to the
                // manager and starts a SAVE.
                this.activity.savePlaylist();
                if (playing) {
                    // playing can only be true when audioService was non-null above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updatePlaybackState();
                // Stops the ticker when the service is paused on this list, so the time text does
                // not advance after the reload.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if (this.activity.progressTicker != null) {
                        this.activity.progressTicker.stop();
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as a load, except that nothing is saved here and the spinner is hidden
            // even when the manager holds no playlist.
            boolean playing = false;
            if (this.activity.audioService != null) {
                Playlist serviceListPlaylist = this.activity.audioService.getPlaylist();
                if ((serviceListPlaylist == null) || serviceListPlaylist.matches(this.activity.playlist)) {
                    playing = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio102565_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);
                this.activity.transferPlaybackState(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                if (playing) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102565.PlaylistManager.broadcast.ERROR".equals(action)) {
            PlaylistStatus status;
            // A missing status is ignored; a name that is not a PlaylistStatus constant makes
            // valueOf throw IllegalArgumentException.
            String statusName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    // Only an expansion error is acted on, by removing the spinner that
                    // expandPlaylist showed.
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
