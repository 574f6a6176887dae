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
        this.radio.updatePlaybackUi();
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio102569.startTimeBlink(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service receives this activity's playlist. The same playlist held by the
            // service replaces the activity's playlist and the adapter contents instead.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // While playlistSyncPending is set, the list refresh applies the pending sync and clears
            // the flag.
            if (this.radio.playlistSyncPending) {
                Radio102569.refreshListAdapterFor(this.radio, this.radio.getListView());
                this.radio.updatePlaybackUi();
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
