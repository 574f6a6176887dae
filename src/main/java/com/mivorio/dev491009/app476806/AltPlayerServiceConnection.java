package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the radio screen to the audio service. On connect it pushes this screen's playlist and
 * play mode to the service, or adopts the service's playlist when the two match.
 */
final class AltPlayerServiceConnection
implements ServiceConnection {
    final Radio102496 radio;

    AltPlayerServiceConnection(Radio102496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose owner is an AudioService. Any other
        // binder throws ClassCastException here.
        this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getOwner();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // A paused service that is on this screen's playlist stays paused; the ticker is stopped,
        // as the Paused broadcast does.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressTicker.stop();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                // The service has nothing loaded yet, so hand it this screen's playlist
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playbackSource);
            } else if (this.radio.playlist.matches(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playbackSource);
                PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            if (this.radio.listNeedsRefresh) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared. audioService is left as is.
        this.radio.serviceBound = false;
    }
}
