package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Radio102536 screen to AudioService. On connect it either hands the screen's playlist
 * to an empty service or takes over the service's playlist when the two differ.
 */
final class PlaybackConnection implements ServiceConnection {
    final Radio102536 radio;
    
    PlaybackConnection(Radio102536 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // The binder must be a ServiceBinder whose owner is an AudioService; any other binder
        // throws ClassCastException here.
        this.radio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getOwner();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // Only a paused service makes the time blink, and only when this screen's playlist is the
        // active one.
        if (this.radio.audioService != null && this.radio.isPlaylistActive()) {
            PlaybackState state = this.radio.audioService.getState();
            if (state == PlaybackState.Paused) {
                this.radio.startBlinking();
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist means nothing is loaded, so the screen's list is
            // pushed with the play mode from the preferences.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                // The service's copy of this playlist wins, and the adapter is given it so the list matches
                // what is playing.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.radio.pendingListSync) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds its last reference.
        this.radio.serviceBound = false;
    }
}
