/*
 * Handles broadcasts from Radio102496_PlaylistManager about loading, expanding, saving and failing
 * to expand the activity's playlist. A loaded or expanded playlist is taken from the manager's
 * static current playlist. It is reset to repeat off with the activity's playlist mode, synced
 * with the audio service and shown in the list. PLAYLIST_NOT_LOADED starts an expansion whose
 * PLAYLIST_EXPANDED reply comes back here, so load and rebuild form one chain. The refresh
 * progress started by expandPlaylist is hidden when expansion succeeds or when an ERROR_EXPANDING
 * status arrives.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102496$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102496 radio;

    public Radio102496$PlaylistManagerReceiver(Radio102496 activity) {
        super();
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean setPlaylist;

        String action = intent.getAction();

        if ("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before radio.playlist is replaced. The service gets the new list
            // only if it holds none, or holds a list matching the old one, so playback of an
            // unrelated list is left alone.
            setPlaylist = radio.audioService != null &&
                ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().matches(radio.playlist));

            Radio102496 radioFinal = radio;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // A null current playlist leaves the activity's list and the service untouched.
            Playlist playlist = Radio102496_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // The sync carries the service's current track over to the new playlist object
                // before the list is rebuilt from it.
                radio.syncAudioPlaylist(radio.playlist);

                radio.updateListAdapter(radio.getListView());

                // Only loads trigger a save here; an expansion was already requested with
                // SAVE_AFTER_EXPANDING set.
                radio.savePlaylist();

                if (setPlaylist) {
                    // refresh follows setPlaylist so the service works from the list it was just
                    // given.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.updatePlaybackUi();

                // After the UI refresh, a service paused on this list gets its ticker stopped so
                // the elapsed time does not blink.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.progressTicker != null) {
                        radio.progressTicker.stop();
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            radio.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            setPlaylist = radio.audioService != null &&
                ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().matches(radio.playlist));

            Radio102496 radioFinal = radio;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist playlist = Radio102496_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncAudioPlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());

                if (setPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }

            // Progress is hidden even when the manager returned no playlist, so the spinner cannot
            // stay up after an expansion reply.
            radio.hideRefreshProgress();

        } else if ("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev491009.app476806.Radio102496.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (status != null) {
                // STATUS must be the name of a PlaylistStatus constant; only ERROR_EXPANDING
                // changes the UI, by hiding the refresh progress.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
