/*
 * Binds the radio screen to the playback service and keeps the two in step. On connect it stores
 * the service and refreshes the playback UI. It then reconciles playlists: an empty service
 * playlist receives the screen's playlist, and a service playlist that matches the screen's
 * replaces the screen's own playlist and the adapter's. On disconnect only serviceBound is
 * cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio102545 radio;

    PlaybackServiceConnection(Radio102545 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
        this.radio.serviceBound = true;
        Radio102545.showsTime();
        this.radio.refreshPlaybackUi();
        // Runs startBlinking only when the service is paused on this screen's playlist.
        if (!(this.radio.audioService == null || !this.radio.isPlayingThisPlaylist() || this.radio.audioService.getState() != PlaybackState.Paused)) {
            Radio102545.startBlinking(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist is filled from the screen. A non-empty playlist
            // that does not match is left untouched, and only the steps after this block run.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
            } else if (this.radio.playlist.matches(playlist)) {
                // Afterwards the screen, the service and the adapter all refer to the same
                // Playlist object.
                this.radio.playlist = playlist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
                Radio102545.usesAudioCache();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Radio102545.usesAudioCache();
            // When a selection restore is pending, the list and the playback UI are redrawn again,
            // after the playlist may have been replaced.
            if (this.radio.pendingSelectionRestore) {
                Radio102545.refreshList(this.radio, this.radio.getListView());
                this.radio.refreshPlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
