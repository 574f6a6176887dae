/*
 * Runs when the player service binds to the Radio102529 owner. It stores the service, refreshes
 * the playback UI and reconciles the two playlists. An empty service playlist takes the owner's
 * playlist. A matching one replaces the owner's copy, so both use the service's instance and the
 * list adapter shows it. Any other playlist on the service is left untouched.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {
    
    final Radio102529 radio;
    
    PlayerServiceConnection6(Radio102529 owner) {
        this.radio = owner;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, 
            IBinder service) {
        radio.audioService = (AudioService) 
                ((ServiceBinder) service).getOwner();
        radio.serviceConnected = true;
        

        radio.updatePlaybackUi();
        
        // Paused playback of this owner's playlist starts the owner's progress ticker.
        if (radio.audioService != null
                && radio.isPlayingPlaylist()) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
                Radio102529.startProgressTicker(radio);
            }
        }
        
        if (radio.playlist != null 
                && radio.audioService != null) {
            final Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null
                    || playlist.size() == 0) {
                // An absent or empty service playlist is taken over from the owner, then refreshed
                // and given the owner's player type.
                radio.audioService.setPlaylist(radio.playlist);                        
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
            } else if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playerType);
                
                final PlaylistAdapter pa = (PlaylistAdapter) radio.getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }   
            
            // A pending restore redraws the list and the playback UI once more, now that the
            // playlists agree.
            if (radio.pendingRestore) {
                radio.refreshList(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
