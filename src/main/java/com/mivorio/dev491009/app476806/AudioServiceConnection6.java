package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connecting to the playback service.
 */
final class AudioServiceConnection6 implements ServiceConnection {
    final Radio102568 radio;

    AudioServiceConnection6(Radio102568 radio2) {
        this.radio = radio2;
    }

    /**
     * Runs when the playback service binds. If the service is paused on this activity's playlist,
     * playback resumes.
     */
    public final void onServiceConnected(ComponentName className, IBinder binderData) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binderData).getOwner();
        this.radio.serviceBound = true;
        Radio102568.stopProgressUpdates();
        this.radio.updatePlaybackUi();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio102568.resumePlayback(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service takes this activity's playlist. A different non-empty one wins
            // instead: it replaces the activity's playlist and the adapter contents.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.reload();
                this.radio.audioService.selectTrack(Radio102568.getCurrentTrackIndex());
            } else if (this.radio.playlist.isDifferent(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.reload();
                this.radio.audioService.selectTrack(Radio102568.getCurrentTrackIndex());
                Radio102568.getCurrentTrackIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio102568.getCurrentTrackIndex();
            // Saved playlist and track info state are restored only when refreshOnAttach is set.
            if (this.radio.refreshOnAttach) {
                Radio102568.reloadPlaylistState(this.radio);
                Radio102568.restoreTrackInfoState(this.radio);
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
