package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the activity's playlist with the one the
 * service already holds.
 */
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
        Radio102510.ensureServiceStarted();
        this.radio.updateProgress();
        // A paused service that is on this activity's playlist resumes on reconnect, before the
        // playlists are compared.
        if ((this.radio.audioService != null) && (this.radio.isPlayingCurrentPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
            Radio102510.resumePlayback(this.radio);
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.prepareCurrent();
                this.radio.audioService.setPlaybackMode(Radio102510.getPlaybackMode());
            }
            else if (this.radio.playlist.canReplaceWith(playlist)) {
                // The activity adopts the service's playlist and points the adapter at it, so the
                // list shows what the service plays.
                this.radio.playlist = playlist;
                this.radio.audioService.prepareCurrent();
                this.radio.audioService.setPlaybackMode(Radio102510.getPlaybackMode());
                Radio102510.getPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            Radio102510.getPlaybackMode();
            // Saved position and list state are restored only while restoringPlaylist is set.
            if (this.radio.restoringPlaylist) {
                Radio102510.restorePlaybackPosition(this.radio);
                Radio102510.restoreListState(this.radio);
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
