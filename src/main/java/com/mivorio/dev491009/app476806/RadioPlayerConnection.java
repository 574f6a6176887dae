package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service and reconciles this activity's playlist with the one the service
 * holds.
 */
final class RadioPlayerConnection implements ServiceConnection {
    final Radio102554 radio;

    RadioPlayerConnection(final Radio102554 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
        // The binder must be a ServiceBinder owned by an AudioService. Any other binder throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
        radio.serviceBound = true;
        radio.refreshPlaybackState();

        // This runs only when this activity's playlist is the one playing and the service is
        // paused.
        if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
            if (radio.progressTimer != null) {
                radio.progressTimer.start();
            }
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            final Playlist serviceList = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as none.
            if ((serviceList == null) || (serviceList.size() == 0)) {
                // The service has no playlist yet, so hand it ours
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.sourceType);
            } else if (radio.playlist.matches(serviceList)) {
                // The service holds this playlist as another object; adopt it
                radio.playlist = serviceList;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.sourceType);
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // A pending sync is handed to the list refresh, which applies it and clears the flag; this
            // runs only when both a playlist and the service exist.
            if (radio.pendingListSync) {
                radio.refreshListView(radio.getListView());
                radio.refreshPlaybackState();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        radio.serviceBound = false;
    }
}
