/*
 * Handles the playback service binding for Radio102501. On connect it stores the service,
 * refreshes the playback state, and stops the progress timer when this screen's playlist is active
 * but paused. It then reconciles playlists and, when a scroll restore is pending, redraws the
 * list. Disconnect only clears the bound flag.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection2 implements ServiceConnection {

    final Radio102501 radio;

    RadioPlayerConnection2(Radio102501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
        radio.serviceBound = true;
        radio.refreshPlaybackState();
        if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTimer.stop();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this screen's. A non-matching
            // one is left untouched.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
            } else if (radio.playlist.matches(playlist)) {
                // Taking the service's instance keeps the screen, adapter and service on one
                // shared playlist.
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // This runs after either branch, redrawing the list and refreshing the playback state
            // again.
            if (radio.needsScrollRestore) {
                radio.refreshList(radio.getListView());
                radio.refreshPlaybackState();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
