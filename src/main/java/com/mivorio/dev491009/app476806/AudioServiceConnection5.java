/*
 * Binds a Radio102511 activity to the AudioService and reconciles their playlists. On connect it
 * takes the service from the binder's owner, marks the activity bound and refreshes the playback
 * UI. If the service has no playlist, or an empty one, the activity's playlist is handed to it. If
 * the service's playlist matches, the activity and its list adapter adopt the service's instance.
 * On disconnect only the bound flag is cleared, and audioService stays set.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Radio102511 radio;

    AudioServiceConnection5(Radio102511 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The casts require the binder to be a ServiceBinder whose owner is an AudioService; any
        // other binder throws ClassCastException.
        this.radio.audioService = ((AudioService)((ServiceBinder)binder).getOwner());
        this.radio.bound = true;
        this.radio.refreshPlaybackUi();
        // A paused service on this activity's playlist stays paused; the ticker is stopped, as the
        // Paused broadcast does, before the playlists are compared.
        if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
            this.radio.stopProgressTicker();
        }

        // Reconciling needs both a local playlist and a live service. A service playlist that is
        // non-empty and does not match is left alone, so the service keeps its own.
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
            }
            else if (this.radio.playlist.matches(playlist)) {
                // Taking the service's instance leaves the activity, its adapter and the service
                // on one playlist object.
                this.radio.playlist = playlist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Saved position and list state are restored only while autoPlayPending is set.
            if (this.radio.autoPlayPending) {
                this.radio.bindList(this.radio.getListView());
                this.radio.refreshPlaybackUi();
            }
        }

        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.bound = false;
        return;
    }
}
