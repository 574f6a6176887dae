/*
 * Installs the playlist that the playlist manager service has loaded or expanded into the radio
 * activity. The manager does not put the playlist in the intent; it hands it over through the
 * static Radio102547_PlaylistManager.getPlaylist. Whether the playlist was loaded or expanded, it
 * gets repeat mode OFF and the activity's current playlist mode, is synced with the bound audio
 * service and repopulates the list. A failed load starts an expansion instead. The expansion's
 * completion, or an ERROR_EXPANDING error, hides the action-bar spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102547$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102547 radio;

    public Radio102547$PlaylistManagerReceiver(Radio102547 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // pendingPlay is decided before radio.playlist is replaced, so the matches() test
            // compares the service's playlist with the old playlist. It is true when the service
            // has no playlist or already plays this screen's playlist.
            boolean pendingPlay = false;
            if (radio.audioService != null) {
                Playlist currentPlaylist = radio.audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.matches(radio.playlist)) {
                    pendingPlay = true;
                }
            }
            // The repeat mode is always reset to OFF on load, whatever mode was in effect before.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio102547_PlaylistManager.getPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist first carries the service's current track over to the new
                // playlist. The list is rebuilt only after that, so it highlights the right row.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Writes the freshly loaded playlist back through the manager's SAVE action.
                radio.savePlaylist();
                if (pendingPlay) {
                    // pendingPlay can only be true when audioService was non-null during the check
                    // above, so this dereference is guarded.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.updatePlaybackUi();
                if (radio.audioService != null) {
                    if (radio.isPlayingThisPlaylist()) {
                        PlaybackState playbackState = radio.audioService.getState();
                        // updatePlaybackUi does not touch the progress ticker, so a paused service
                        // has its ticker stopped explicitly here.
                        if (playbackState == PlaybackState.Paused) {
                            if (radio.progressTimer != null) {
                                radio.progressTimer.stop();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When there is no usable saved playlist, the playlist is rebuilt from the resource
            // arrays. That request ends in a PLAYLIST_EXPANDED or ERROR broadcast handled in this
            // method.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // This follows the same steps as PLAYLIST_LOADED but skips savePlaylist, because the
            // expand request already asked the manager to save after expanding.
            boolean pendingPlay = false;
            if (radio.audioService != null) {
                Playlist currentPlaylist = radio.audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.matches(radio.playlist)) {
                    pendingPlay = true;
                }
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio102547_PlaylistManager.getPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (pendingPlay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist. Otherwise it would
            // keep spinning forever.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev491009.app476806.Radio102547.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusStr = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // Only ERROR_EXPANDING has an effect, and it ends the spinner that expandPlaylist
                // started. valueOf throws for a status name that is not a PlaylistStatus constant.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
