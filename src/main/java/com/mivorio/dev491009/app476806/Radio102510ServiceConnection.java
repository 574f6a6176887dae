/*
 * Connects a Radio102510 activity to the AudioService. It takes the service from the binder's
 * owner, sets serviceBound and refreshes progress, then reconciles the activity's playlist with
 * the service's. A missing or empty service playlist is replaced by the activity's. A matching one
 * is adopted by the activity and its adapter, and any other is left alone. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102510ServiceConnection implements ServiceConnection {
    final Radio102510 radio;

    Radio102510ServiceConnection(Radio102510 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.audioService = ((AudioService)((ServiceBinder)binder).getOwner());
        this.radio.serviceBound = true;
        this.radio.updateProgress();
        // A paused service that is on this activity's playlist stays paused on reconnect; the time
        // blinks, as the Paused broadcast does, before the playlists are compared.
        if ((this.radio.audioService != null) && (this.radio.isPlayingCurrentPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
            this.radio.progressUpdater.start();
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                // The activity's streamType is passed as the player type whenever the service gets
                // this activity's playlist.
                this.radio.audioService.setPlayerType(this.radio.streamType);
            }
            else if (this.radio.playlist.matches(playlist)) {
                // Adopting the service's instance keeps the activity, its adapter and the service
                // on one playlist object.
                this.radio.playlist = playlist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.streamType);
                PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // restoringPlaylist triggers a second pass after the playlist may have been swapped
            // for the service's: the list adapter is rebuilt from the list view and progress is
            // refreshed again.
            if (this.radio.restoringPlaylist) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.updateProgress();
            }
        }

        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
        return;
    }
}
