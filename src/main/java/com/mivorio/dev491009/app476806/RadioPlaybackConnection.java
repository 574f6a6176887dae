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
        radio.updatePlaybackUi();
        // The elapsed time blinks only when the service is paused on this screen's playlist.
        boolean shouldResume = radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused;
        if (shouldResume) {
            if (radio.progressUpdater != null) {
                radio.progressUpdater.start();
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service takes this screen's playlist; a playlist from the same source is
            // adopted here, in the adapter too.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.streamingMode);
            } else if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.streamingMode);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // A pending restore is handed to the list refresh only after the playlist is settled above.
            if (radio.restoringPlayback) {
                radio.refreshList(radio.getListView());
                radio.updatePlaybackUi();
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
