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
        // The binder must be a MockPreferenceManager whose owner is an AudioService. Any other
        // binder throws ClassCastException here.
        this.owner.audioService = (AudioService)((MockPreferenceManager)iBinder).getOwner();
        this.owner.serviceBound = true;
        Radio102495.refreshPlayerState();
        this.owner.updatePlaybackUi();
        // A paused service that is on this screen's playlist is resumed on reconnect.
        if (this.owner.audioService != null && this.owner.isPlayingThisPlaylist() && this.owner.audioService.getState() == PlayerState.Paused) {
            this.owner.playItem();
        }
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist playlist = this.owner.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                // The service has nothing loaded yet, so hand it this screen's playlist
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setPlayMode(Radio102495.getPlayMode());
            } else if (this.owner.playlist.matches(playlist)) {
                this.owner.playlist = playlist;
                this.owner.audioService.refresh();
                this.owner.audioService.setPlayMode(Radio102495.getPlayMode());
                Radio102495.getPlayMode();
                PlaylistAdapter listAdapter = (PlaylistAdapter)this.owner.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            Radio102495.getPlayMode();
            if (this.owner.listNeedsRefresh) {
                this.owner.listNowPlaying();
                this.owner.toggleListControls();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared. audioService is left as is.
        this.owner.serviceBound = false;
    }
}
