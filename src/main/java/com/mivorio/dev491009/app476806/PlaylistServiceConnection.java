/*
 * Ties the activity to the audio service. On connect it stores the service, updates the playback
 * UI and restarts the progress helper if the service holds this playlist paused. It then
 * reconciles the two playlists. Disconnect only clears the bound flag and leaves the service
 * reference set.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioService
 */
final class PlaylistServiceConnection implements ServiceConnection {
    private final Radio102551 radio;

    PlaylistServiceConnection(Radio102551 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
        radio.serviceBound = true;
        
        radio.updatePlaybackUi();
        
        // Service holds this playlist in paused state
        if (radio.audioService != null && radio.isPlaybackActive() && 
            radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressHelper.start();
        }
        
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by the activity's, then refreshed
            // and given the stored player type.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
            } else if (radio.playlist.matches(servicePlaylist)) {
                // On a match, the activity adopts the service's instance and the adapter is
                // switched to it, so both share one object. A non-matching service playlist is
                // kept as it is.
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            // A pending sync redraws the list and playback UI once the playlists are reconciled.
            if (radio.needsSyncOnLoad) {
                radio.refreshListView(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
