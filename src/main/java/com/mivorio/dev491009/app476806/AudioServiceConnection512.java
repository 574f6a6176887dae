/*
 * Completes the binding of a Radio102512 screen to the playback service. It stores the service,
 * marks the screen connected and refreshes the playback controls, then starts progressTicker when
 * the service is paused on this screen's playlist. After that it reconciles the two playlists: an
 * empty service takes the screen's list, and a matching one replaces the screen's copy and the
 * adapter's. When pendingServiceSync is set, the list is rebuilt afterwards.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and brings the playlist into line with it.
 */
final class AudioServiceConnection512 implements ServiceConnection {
    final Radio102512 radio;

    AudioServiceConnection512(Radio102512 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose owner is an AudioService, or the cast throws
        // ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
        this.radio.connected = true;
        // This first UI refresh runs before any playlist reconciliation below.
        this.radio.updatePlaybackUi();
        // If the service is paused on this activity's playlist, the elapsed time blinks.
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist()) {
            boolean needResync = this.radio.audioService.getState() == PlaybackState.Paused;
            if (needResync) {
                this.radio.progressTicker.start();
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            // A non-empty service playlist that does not match the screen's leaves both sides
            // unchanged, since neither branch below runs.
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service adopts this playlist together with the default play mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                AudioService audioService = this.radio.audioService;
                audioService.setPlayerType(this.radio.playerType);
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                // After a match the screen holds the service's own Playlist object in place of its
                // copy, and the adapter is pointed at that same object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                AudioService audioService2 = this.radio.audioService;
                audioService2.setPlayerType(this.radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            if (this.radio.pendingServiceSync) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag records the loss; audioService keeps its last reference.
        this.radio.connected = false;
    }
}
