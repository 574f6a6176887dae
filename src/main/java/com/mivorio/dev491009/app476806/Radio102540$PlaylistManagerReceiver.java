/*
 * Applies results from the playlist-manager service to the radio screen. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot, reset to repeat off with the
 * screen's playlist mode, handed to the audio service and shown in the list. A failed load starts
 * an expansion instead, and an expansion error only hides the refresh spinner. A load additionally
 * saves the playlist back through the manager and restarts the progress ticker when the service is
 * paused on this list.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102540$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Screen whose playlist and views are updated, set once by the constructor.
     */
    final Radio102540 activity;

    public Radio102540$PlaylistManagerReceiver(Radio102540 radio102540) {
        this.activity = radio102540;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean syncAudioPlayed;
        String str;
        PlaylistStatus status;
        Playlist loadedPlaylist;
        if ("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // syncAudioPlayed stays true when the service has no playlist or one matching the
            // screen's current playlist. It is worked out before the screen playlist is replaced,
            // so it compares against the old list; a service on an unrelated list gives false and
            // is left on that list.
            syncAudioPlayed = true;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                syncAudioPlayed = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            loadedPlaylist = Radio102540_PlaylistManager.getCurrentPlaylist();
            // An empty slot leaves the screen and the service unchanged.
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // The loaded list goes to the service first, then the list view is rebuilt around
                // it and scrolled back to the saved position.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListContents(this.activity.getListView());
                // savePlaylist parks this playlist in the manager's static slot again, the same
                // object just read from it, and asks the manager to write it out.
                this.activity.savePlaylist();
                if (syncAudioPlayed) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateNowPlaying();
                // A service paused on this list gets the ticker restarted, as a Paused state
                // broadcast would do.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused && this.activity.progressTimer != null) {
                    this.activity.progressTimer.start();
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With nothing loadable, the playlist is rebuilt from the track resource arrays; that
            // request's result comes back as a later broadcast to this receiver.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as a load, except nothing is saved here and the ticker is not touched;
            // the expand request itself carries SAVE_AFTER_EXPANDING.
            syncAudioPlayed = true;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                syncAudioPlayed = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            loadedPlaylist = Radio102540_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListContents(this.activity.getListView());
                if (syncAudioPlayed) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the slot was empty.
            this.activity.hideRefreshSpinner();
        } else if (!"com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev491009.app476806.Radio102540.PlaylistManager.broadcast.ERROR".equals(action)) {
            str = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (str != null) {
                // valueOf throws IllegalArgumentException for a status string that names no
                // PlaylistStatus.
                status = PlaylistStatus.valueOf(str);
                switch (status) {
                    // Only a failed expansion has a visible effect: it ends the spinner that
                    // expandPlaylist started.
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
