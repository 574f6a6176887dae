package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService and reconciles the playlists. The binder must be a
 * ServiceBinder whose owner is an AudioService, or the cast fails.
 */
final class Radio102558ServiceConnection implements ServiceConnection {
    final Radio102558 radio;
    Radio102558ServiceConnection(Radio102558 rio) {
        this.radio = rio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
        this.radio.serviceBound = true;
        Radio102558.clearPendingAction();
        this.radio.updatePlaybackUi();
        // Paused playback resumes only when the service is playing this activity's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio102558.resumeFromPaused(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist incomingPlaylist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist adopts this activity's playlist and prepares it.
            if (incomingPlaylist == null || incomingPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.preparePlaylist();
                this.radio.audioService.setPlaylistFileName(Radio102558.getPlaylistFileName());
            } else if (this.radio.playlist.shouldReplaceWith(incomingPlaylist)) {
                this.radio.playlist = incomingPlaylist;
                this.radio.audioService.preparePlaylist();
                this.radio.audioService.setPlaylistFileName(Radio102558.getPlaylistFileName());
                Radio102558.getPlaylistFileName();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(incomingPlaylist);
                }
            }
            Radio102558.getPlaylistFileName();
            // When a sync is pending, the playlist is persisted first and then restored, in that
            // order.
            if (this.radio.needsPlaylistSync) {
                Radio102558.persistPlaylist(this.radio);
                Radio102558.restorePlaylist(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
