/*
 * Links Radio102568 to the playback service. On connect, it takes the AudioService from the
 * binder, marks the activity bound and refreshes the playback UI. If the service is paused on this
 * playlist, the elapsed time starts blinking. It then reconciles the activity's playlist with the
 * service's playlist. On disconnect, only serviceBound is cleared, and the audioService reference
 * stays in place.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connecting to the playback service.
 */
final class AudioServiceConnection6 implements ServiceConnection {
    final Radio102568 radio;

    AudioServiceConnection6(Radio102568 radio2) {
        this.radio = radio2;
    }

    public final void onServiceConnected(ComponentName className, IBinder binderData) {
        // The binder must be a ServiceBinder whose owner is an AudioService; any other binder
        // fails here with a ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) binderData).getOwner();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // Blinking starts only when the service is paused and is playing this activity's playlist;
        // playing or stopped states leave the view alone.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service takes this activity's playlist. The same playlist held by the service
            // wins instead: it replaces the activity's playlist and the adapter contents.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // With refreshOnAttach set, the list view and controls are redrawn after the possible
            // playlist swap, so they show the service's copy.
            if (this.radio.refreshOnAttach) {
                this.radio.refreshPlaylistView(this.radio.getListView());
                this.radio.updatePlaybackUi();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
