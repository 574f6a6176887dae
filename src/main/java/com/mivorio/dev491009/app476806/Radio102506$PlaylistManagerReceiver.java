/*
 * Handles results from the playlist manager service for the Radio102506 screen. A loaded or
 * expanded playlist is taken from the manager's static current playlist, given the repeat and
 * shuffle modes, adopted as the activity's playlist, handed to the audio service and shown in the
 * list. A failed load starts an expansion instead, and an expansion error hides the progress
 * indicator. Saved-playlist broadcasts and other error statuses change nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102506$PlaylistManagerReceiver extends BroadcastReceiver {
    // The enclosing activity.
    final Radio102506 activity;

    /**
     * Keeps the activity whose playlist, list and service each broadcast updates.
     */
    public Radio102506$PlaylistManagerReceiver(Radio102506 radio) {
        super();
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // replacePlaylist starts true and is cleared when no service is bound or the service
        // already holds a playlist that does not match. In that case a service playing another
        // playlist is not switched over.
        boolean replacePlaylist = true;
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The test runs before activity.playlist is replaced, so the service is compared with
            // the old playlist. A service with no playlist leaves replacePlaylist true.
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                replacePlaylist = false;
            }
            // getRepeatMode always returns OFF, so an adopted playlist always starts without
            // repeat. The shuffle mode comes from the old playlist, else from the service, else
            // SEQUENTIAL.
            RepeatMode repeatMode = Radio102506.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // A null current playlist leaves the activity unchanged.
            Playlist playlist = Radio102506_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist already gives the playlist to the service unless the service
                // holds a non-matching one. updateListAdapter can also start track 0 when a
                // first-track sync is pending.
                Radio102506.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio102506.updateListAdapter(this.activity, this.activity.getListView());
                // Only the loaded branch saves here; expandPlaylist asks the manager to save after
                // expanding.
                this.activity.savePlaylist();

                // replacePlaylist can only be true when audioService was non-null, so this call
                // needs no null check of its own.
                if (replacePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Radio102506.isSeekEnabled();
                Radio102506.isPositionShown();
                this.activity.refreshPlaybackUi();
                // When the service is paused on this playlist, the ticker is restarted so the
                // reloaded screen shows the paused state again.
                if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist())
                        && (this.activity.audioService.getState() == PlaybackState.Paused)) {
                    Radio102506.startProgressTicker(this.activity);
                }
                Radio102506.isAudioCacheEnabled();
            }
            return;
        }

        // With no saved playlist to load, the playlist is rebuilt from the resource arrays by
        // expansion.
        if ("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
            return;
        }

        if ("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The playlist is adopted the same way as after a load, without the save, the UI
            // refresh or the ticker restart.
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                replacePlaylist = false;
            }
            RepeatMode repeatMode = Radio102506.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio102506_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio102506.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio102506.updateListAdapter(this.activity, this.activity.getListView());
                if (replacePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Radio102506.isAudioCacheEnabled();
            }
            // The indicator started by expandPlaylist is hidden whether or not a playlist came
            // back.
            this.activity.hideProgressIndicator();
            return;
        }

        if ("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            return;
        }

        if ("com.mivorio.dev491009.app476806.Radio102506.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status is skipped, and valueOf throws for a name that is no PlaylistStatus
            // constant. Only ERROR_EXPANDING has an effect.
            String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");

            if (status != null) {
                switch (PlaylistStatus.valueOf(status)) {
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
