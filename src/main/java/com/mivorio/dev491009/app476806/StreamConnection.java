package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Radio102537 screen to AudioService. On connect it either loads the screen's playlist
 * into an empty service or adopts the service's playlist when they differ.
 */
final class StreamConnection implements ServiceConnection {
    final Radio102537 radio;
    
    StreamConnection(Radio102537 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // The binder must be a ServiceBinder owned by an AudioService, or the cast throws
        // ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getOwner();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // A paused service on this screen's playlist stays paused; the ticker is stopped, as the
        // Paused broadcast does.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()) {
            PlaybackState state = this.radio.audioService.getState();
            if (state == PlaybackState.Paused) {
                this.radio.positionTimer.stop();
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist means nothing is loaded; the screen's list is
            // pushed with the play mode from the preferences.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.streamType);
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                // Here the service's copy of this playlist replaces the screen's, and the adapter is updated to
                // show it.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.streamType);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.radio.needsPlaylistSync) {
                this.radio.refreshList(this.radio.getListView());
                this.radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
