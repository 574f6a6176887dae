/*
 * Connects Radio102531 to the audio service. On connect, it stores the service from the binder,
 * refreshes the now-playing display, and starts the position timer when the service is paused on
 * this screen's playlist. It then reconciles the screen's playlist with the service's. A pending
 * list restore then rebuilds the adapter and refreshes the display again. Disconnect only clears
 * serviceConnected and keeps the service reference.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102531ServiceConnection implements ServiceConnection {
    Radio102531ServiceConnection(Radio102531 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.positionTimer.start();
        }
        // When the service holds a different non-empty playlist, neither branch runs, and the
        // service and the screen each keep their own.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist receives ours. A matching one replaces ours
            // both here and in the adapter, so the service's playlist wins.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
            } else if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // This check sits inside the playlist branch, so a pending restore is not handled here
            // when the screen has no playlist.
            if (radio.listRestorePending) {
                radio.updateListAdapter(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }

    final Radio102531 radio;
}
