/*
 * When the audio service binds, stores it on radio, marks it bound and refreshes the playback UI,
 * and starts the progress ticker if this screen's playlist is the paused one. It then reconciles
 * playlists: an empty or missing service playlist receives radio's own, a matching one replaces
 * radio's playlist and the adapter's, and an unmatched non-empty one is left alone. Disconnection
 * only clears serviceBound, and audioService keeps its last value.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service; hands the playlist over to the service or takes the service's one.
 */
final class Radio102552PlaybackConnection implements ServiceConnection {

    final Radio102552 radio;

    Radio102552PlaybackConnection(Radio102552 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();

        // Blinking starts only when this screen's playlist is the one the service holds paused.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist()
                && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressTicker.start();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // Refresh and player type follow setPlaylist so the service works on the list it was
            // just given.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
            } else if (this.radio.playlist.matches(playlist)) {
                // Radio and the adapter now point at the service's playlist object rather than a
                // separate copy.
                this.radio.playlist = playlist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // restoreSelectionPending causes a list adapter rebuild and a second UI update; the
            // flag is not reset here.
            if (this.radio.restoreSelectionPending) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
