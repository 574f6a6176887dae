/*
 * Connects a Radio102524 screen to the audio service. On connect it stores the service taken from
 * the binder, marks the screen bound and refreshes the now-playing display. It restarts the time
 * updater when the service is paused on the screen's playlist, then reconciles the screen's
 * playlist with the service's. On disconnect only the bound flag is cleared, so audioService keeps
 * its last value.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection11 implements ServiceConnection {
    final Radio102524 radio;

    AudioServiceConnection11(Radio102524 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose owner is an AudioService; any other binder
        // makes this cast throw a ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
        radio.bound = true;
        radio.updateNowPlaying();
        // The time updater starts only when the service is playing the screen's playlist and
        // reports Paused.
        if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
            PlaybackState ps = radio.audioService.getState();
            if (ps == PlaybackState.Paused) {
                radio.timeUpdater.start();
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            // A non-empty service playlist takes precedence: if it matches, the screen adopts it
            // and the adapter is pointed at it. A null or empty one is replaced with the screen's
            // playlist.
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // When the playlists do not match, nothing changes here and the service keeps its
                // own playlist.
                if (radio.playlist.matches(svcPlaylist)) {
                    radio.playlist = svcPlaylist;
                    radio.audioService.refresh();
                    AudioService svc = radio.audioService;
                    svc.setPlayerType(radio.playerType);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                AudioService svc = radio.audioService;
                svc.setPlayerType(radio.playerType);
            }
            // With pendingSync set, the list and the now-playing display are refreshed again after
            // the playlists are reconciled.
            if (radio.pendingSync) {
                radio.refreshListAdapter(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
    }
}
