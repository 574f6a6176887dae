/*
 * Handles binding to the audio playback service for Radio102544. On connect it stores the service,
 * marks it bound, refreshes the now-playing view and reconciles playlists; on disconnect it only
 * clears serviceBound. Reconciliation needs both a playlist and a service. A matching non-empty
 * service playlist becomes the shared instance and is handed to the adapter. An empty or missing
 * one is replaced by the activity's playlist.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryServiceConnection implements ServiceConnection {

    final Radio102544 radio;

    SecondaryServiceConnection(Radio102544 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder owned by an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // When the service is paused on this activity's playlist, the position ticker is stopped.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.positionTicker.stop();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that does not match is left unchanged; only the
                // refresh step below may still run.
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.playbackType);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playbackType);
            }
            // selectionRestorePending is tested only inside the playlist branch, so without a
            // playlist or service the list is not refreshed here.
            if (radio.selectionRestorePending) {
                Radio102544.refreshListView(radio, radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
