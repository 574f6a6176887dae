package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connecting to the playback service.
 */
final class SecondaryAudioServiceConnection implements ServiceConnection {
    final Radio102569 radio;

    SecondaryAudioServiceConnection(Radio102569 radio2) {
        this.radio = radio2;
    }

    /**
     * Runs when the playback service binds. If the service is paused on this activity's playlist,
     * playback resumes.
     */
    public final void onServiceConnected(ComponentName className, IBinder binderData) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binderData).getOwner();
        this.radio.serviceBound = true;
        Radio102569.stopProgressUpdates();
        this.radio.updatePlaybackUi();
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio102569.resumePlayback(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service receives this activity's playlist. A different non-empty service
            // playlist replaces the activity's playlist and the adapter contents instead.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.reload();
                this.radio.audioService.selectTrack(Radio102569.getCurrentTrackIndex());
            } else if (this.radio.playlist.isDifferent(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.reload();
                this.radio.audioService.selectTrack(Radio102569.getCurrentTrackIndex());
                Radio102569.getCurrentTrackIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio102569.getCurrentTrackIndex();
            // Saved playlist and track info state are restored only while playlistSyncPending is
            // set.
            if (this.radio.playlistSyncPending) {
                Radio102569.reloadPlaylistState(this.radio);
                Radio102569.restoreTrackInfoState(this.radio);
            }
        }
    }

    /**
     * Only the bound flag is cleared. audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
