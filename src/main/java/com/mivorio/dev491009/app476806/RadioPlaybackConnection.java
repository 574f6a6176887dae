package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, syncs this screen's playlist with the audio service and resumes a paused playback of
 * it.
 */
final class RadioPlaybackConnection implements ServiceConnection {

    final Radio102567 radio;

    RadioPlaybackConnection(Radio102567 radio) {
        this.radio = radio;
    }

    // Called when the connection with the service is established
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
        radio.serviceBound = true;
        Radio102567.refreshStatus();
        radio.updatePlaybackUi();
        // Resumes only when the service is paused on this screen's playlist.
        boolean shouldResume = radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused;
        if (shouldResume) {
            Radio102567.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service takes this screen's playlist; a playlist from the same source is
            // adopted here, in the adapter too.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setStationUrl(Radio102567.getStationUrl());
            } else if (radio.playlist.hasSameSource(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setStationUrl(Radio102567.getStationUrl());
                Radio102567.getStationUrl();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Radio102567.getStationUrl();
            // Saved list state and position are restored only after the playlist is settled above.
            if (radio.restoringPlayback) {
                Radio102567.restoreListState(radio);
                Radio102567.restorePlaybackPosition(radio);
            }
        }
    }

    // Called when the connection with the service disconnects unexpectedly
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
