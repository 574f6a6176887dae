/*
 * Reacts to the playlist manager's broadcasts for a Radio102535 screen. LOADED and EXPANDED take
 * the manager's current playlist, force repeat off and the screen's playlist mode on it, install
 * it as the screen's playlist, carry the service's playback state over and redisplay the list;
 * only LOADED saves it again and refreshes progress. NOT_LOADED falls back to expanding from
 * resources. EXPANDED and an ERROR_EXPANDING status hide the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio102535$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio102535 radio;

    public Radio102535$PlaylistManagerReceiver(Radio102535 parent) {
        super();
        this.radio = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the screen's playlist is replaced below, so it compares the service
            // with the previous playlist: true when the service has no playlist or plays a
            // matching one, and only then is the new playlist pushed to the service.
            boolean dontResetTrack = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().matches(this.radio.playlist));
            // Read while the old playlist is still installed, so a reload keeps the screen's
            // current shuffle setting.
            PlaylistMode mode = this.radio.getPlaylistMode();
            RepeatMode rmode = RepeatMode.OFF;
            Playlist p = Radio102535_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                this.radio.playlist = p;
                p.setRepeatMode(rmode);
                p.setPlaylistMode(mode);
                // Runs after the playlist is installed and before the list refresh, so the adapter
                // shows the service's current index and state.
                this.radio.syncPlaylistWithService(p);
                ListView listView = this.radio.getListView();
                this.radio.refreshList(listView);
                this.radio.savePlaylist();
                if (dontResetTrack) {
                    this.radio.audioService.setPlaylist(p);
                	this.radio.audioService.refresh();
                }
                this.radio.updateProgress();
                // updateProgress never stops the ticker, so it is stopped here when the service is
                // paused on this playlist.
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
                    this.radio.stopProgressTicker();
                }
            }
        }
        else if ("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved copy: the playlist is rebuilt from the resource arrays, and that
            // result returns as PLAYLIST_EXPANDED.
            this.radio.expandPlaylist();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED except for saving, which expandPlaylist already
            // requests from the manager through SAVE_AFTER_EXPANDING.
            boolean dontResetTrack = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().matches(this.radio.playlist));
            PlaylistMode mode = this.radio.getPlaylistMode();
            RepeatMode rmode = RepeatMode.OFF;
            Playlist p = Radio102535_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                this.radio.playlist = p;
                p.setRepeatMode(rmode);
                p.setPlaylistMode(mode);
                this.radio.syncPlaylistWithService(p);
                ListView listView = this.radio.getListView();
                this.radio.refreshList(listView);
                if (dontResetTrack) {
                    this.radio.audioService.setPlaylist(p);
                	this.radio.audioService.refresh();
                }
            }
            // Runs whether or not a playlist came back, so the spinner is hidden once expansion
            // ends.
            this.radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev491009.app476806.Radio102535.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String message = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
        	if (message != null) {
	        	// valueOf throws for a name that is not a PlaylistStatus constant; statuses other
	        	// than ERROR_EXPANDING are ignored.
	        	PlaylistStatus status = PlaylistStatus.valueOf(message);
	        	switch (status) {
				case ERROR_EXPANDING:
                    this.radio.hideRefreshProgress();
					break;
					
				default:
					break;
	        	}
        	}
        }
    }

}
