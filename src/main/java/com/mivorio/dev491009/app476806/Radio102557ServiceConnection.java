/*
 * Links Radio102557 to the bound AudioService and lines up their playlists. On connect it stores
 * the service, marks the activity connected and updates the now-playing view. It starts the
 * progress ticker for a paused current playlist. It then either gives the activity's playlist to a
 * service with none loaded, or adopts the service's matching playlist. On disconnect it only
 * clears connected.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102557ServiceConnection implements ServiceConnection {
    final Radio102557 radio;
    Radio102557ServiceConnection(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
        this.radio.connected = true;
        this.radio.updateNowPlaying();
        // The time blinks for a paused service only when it is playing this activity's playlist.
        if (this.radio.audioService != null && this.radio.isCurrentPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            if (this.radio.progressTicker != null) {
                this.radio.progressTicker.start();
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist incomingPlaylist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist means nothing is loaded there, so the service takes
            // this activity's playlist and player type.
            if (incomingPlaylist == null || incomingPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
            } else if (this.radio.playlist.matches(incomingPlaylist)) {
                this.radio.playlist = incomingPlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setPlayerType(this.radio.playerType);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(incomingPlaylist);
                }
            }
            // When a restore is pending, the list refresh applies it and clears the flag.
            if (this.radio.restorePending) {
                this.radio.updateList(this.radio.getListView());
                this.radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.connected = false;
    }
}
