/*
 * Connects Radio102558 to the bound AudioService and lines up their playlists. On connect it
 * stores the service, marks it bound, refreshes the playback UI and starts the progress ticker for
 * a paused current playlist. It then hands the activity's playlist to a service with none loaded,
 * or adopts the service's matching playlist. Disconnecting only clears serviceBound.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102558ServiceConnection implements ServiceConnection {
    final Radio102558 radio;
    Radio102558ServiceConnection(Radio102558 rio) {
        this.radio = rio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // The time blinks for a paused service only when it is playing this activity's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            if (this.radio.progressTicker != null) {
                this.radio.progressTicker.start();
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist incomingPlaylist = this.radio.audioService.getPlaylist();
            // A null or empty playlist in the service counts as nothing loaded, so the service
            // receives this activity's playlist and source type.
            if (incomingPlaylist == null || incomingPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.sourceType);
            } else if (this.radio.playlist.matches(incomingPlaylist)) {
                this.radio.playlist = incomingPlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.sourceType);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(incomingPlaylist);
                }
            }
            // When a sync is pending, the list refresh applies it and clears the flag.
            if (this.radio.needsPlaylistSync) {
                this.radio.refreshListAdapter(this.radio.getListView());
                this.radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
