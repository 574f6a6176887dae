/*
 * Handles the playback service binding for Radio102502. On connect it stores the service,
 * refreshes the now-playing display, and starts blinking if this screen's playlist is active but
 * paused. It then reconciles playlists, and redraws the list when a sync is pending. Disconnect
 * only clears the connected flag.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102502PlayerConnection implements ServiceConnection {

    final Radio102502 radio;

    Radio102502PlayerConnection(Radio102502 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isServicePlaylistActive() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio102502.startBlinking(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, is given this screen's. A service
            // holding a different, non-matching playlist is left alone.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.streamType);
            } else if (radio.playlist.matches(playlist)) {
                // Adopting the service's instance lets the screen, the adapter and the service
                // share one playlist object.
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.streamType);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // This runs after either branch, or neither, so a pending sync always redraws once the
            // service is known.
            if (radio.syncPending) {
                Radio102502.refreshList(radio, radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
