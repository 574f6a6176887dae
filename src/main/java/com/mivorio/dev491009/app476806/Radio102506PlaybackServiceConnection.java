package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the activity to the playback service once it is bound and keeps both on one playlist.
 */
final class Radio102506PlaybackServiceConnection implements ServiceConnection {
    final Radio102506 radio;

    Radio102506PlaybackServiceConnection(Radio102506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service) {
        // The binder must be a ServiceBinder whose owner is an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)service).getOwner();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();

        if (radio.audioService != null) {
            // Bring up the player UI immediately
            if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                Radio102506.startProgressTicker(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as no playlist loaded.
            if (p != null && p.size() != 0) {
                // Service has a playlist loaded in...
                // Check if this playlist is the same one we are loading fresh
                if (radio.playlist.matches(p)) {
                    // So, radio Activity has a fresh copy of the same playlist
                    // Load in the playlist from the service to avoid weirdness
                    radio.playlist = p;
                    // The activity adopts the service's instance so both share one object, and the
                    // adapter is pointed at it too. A non-matching service playlist is left in
                    // place unchanged.
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.playerType);

                    {
                        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }
            } else {
                // Service does not have a playlist load the new one
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
            }

            // Check whether we wanted to load a playlist when service connected
            if (radio.pendingPlaylistSync) {
                // Work deferred until the service was bound runs now.
                Radio102506.updateListAdapter(radio, radio.getListView());
                radio.refreshPlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        radio.serviceBound = false;
    }
}
