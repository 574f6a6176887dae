package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the activity's playlist with the
 * service's.
 */
final class RadioPlayerConnection2 implements ServiceConnection {

    final Radio102501 radio;

    RadioPlayerConnection2(Radio102501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder owned by an AudioService; anything else throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
        radio.serviceBound = true;
        Radio102501.ensureReady();
        radio.refreshPlaybackState();
        if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio102501.restorePausedState(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(Radio102501.getSavedPlaybackMode());
            } else if (radio.playlist.hasSameSource(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(Radio102501.getSavedPlaybackMode());
                Radio102501.getSavedPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Radio102501.getSavedPlaybackMode();
            // This restore runs only once bound and with a playlist present.
            if (radio.needsScrollRestore) {
                Radio102501.restoreListPosition(radio);
                Radio102501.restoreTrackInfoView(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
