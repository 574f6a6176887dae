/*
 * Handles binding to the audio playback service for Radio102543. On connect it stores the service,
 * marks it bound, refreshes the playback UI and reconciles playlists; on disconnect it only clears
 * the bound flag. Reconciliation needs both an activity playlist and a service. A non-empty
 * service playlist that matches is adopted as the shared instance. An empty or missing one is
 * replaced by the activity's playlist.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {

    final Radio102543 radio;

    AudioServiceConnection4(Radio102543 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose owner is an AudioService, or these casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressAnimator.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that does not match is left as it is, and only the
                // list-refresh step below can still run.
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.playerMode);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerMode);
            }
            // needsListRefresh is checked only inside the playlist branch, so with no playlist or
            // no service no refresh happens here.
            if (radio.needsListRefresh) {
                radio.refreshList(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
