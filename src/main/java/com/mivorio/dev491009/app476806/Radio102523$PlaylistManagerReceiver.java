/*
 * Applies the playlist manager service's results to the activity. On a load or an expansion the
 * new playlist is taken from Radio102523_PlaylistManager.getCurrentPlaylist() rather than from the
 * intent, given repeat off and the activity's current playlist mode, synced into the audio service
 * and shown in the list. When no saved list loads, expansion is started; when expansion ends or
 * fails, the refresh spinner is hidden. Loaded lists are saved again through the manager.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102523$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102523 radio;

    public Radio102523$PlaylistManagerReceiver(Radio102523 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced: true when the service is bound and
            // either holds no playlist or holds one matching the old activity playlist, meaning
            // playback belongs to this screen.
            boolean playTrack = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(radio.playlist));
            // Repeat is forced off for every loaded list; the mode comes from getPlaylistMode,
            // which still reads the old playlist at this point.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio102523_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist carries the service's current index and state onto the new
                // object before the list redraws with it.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListView(radio.getListView());
                // Hands the new playlist back to the manager and starts a SAVE, which is answered
                // with PLAYLIST_SAVED.
                radio.savePlaylist();

                // The playlist is pushed into the service again so a list the service already
                // plays is swapped for the new object.
                if (playTrack) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.updateNowPlaying();
                // A paused service keeps its blinking elapsed time after the list is replaced.
                if (radio.audioService != null
                        && radio.isPlaybackOfPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.progressTimer != null) {
                        radio.progressTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list was usable, so the list is rebuilt from the resource arrays.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playTrack = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio102523_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListView(radio.getListView());

                if (playTrack) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // Runs whether or not an expanded playlist was available, so the spinner never stays
            // up after expansion ends.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev491009.app476806.Radio102523.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect,
                // clearing the spinner that expandPlaylist showed.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
