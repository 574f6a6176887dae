package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the radio screen to the audio service. On connect it pushes this screen's playlist and
 * play mode to the service, or adopts the service's playlist when the two match.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
    final Radio102495 owner;

    PlayerServiceConnection3(Radio102495 radio) {
        this.owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose owner is an AudioService. Any other
        // binder throws ClassCastException here.
        this.owner.audioService = (AudioService)((ServiceBinder)iBinder).getOwner();
        this.owner.serviceBound = true;
        this.owner.updatePlaybackUi();
        // A paused service that is on this screen's playlist makes the elapsed time blink.
        if (this.owner.audioService != null && this.owner.isPlayingThisPlaylist() && this.owner.audioService.getState() == PlaybackState.Paused) {
            this.owner.progressTicker.start();
        }
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist playlist = this.owner.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                // The service has nothing loaded yet, so hand it this screen's playlist
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setPlayerType(this.owner.playerType);
            } else if (this.owner.playlist.matches(playlist)) {
                this.owner.playlist = playlist;
                this.owner.audioService.refresh();
                this.owner.audioService.setPlayerType(this.owner.playerType);
                PlaylistAdapter listAdapter = (PlaylistAdapter)this.owner.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            if (this.owner.listNeedsRefresh) {
                this.owner.updateListAdapter(this.owner.getListView());
                this.owner.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared. audioService is left as is.
        this.owner.serviceBound = false;
    }
}
