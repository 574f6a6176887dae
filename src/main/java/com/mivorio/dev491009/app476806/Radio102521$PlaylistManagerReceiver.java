/*
 * Installs the playlists produced by the playlist manager service into the activity, reacting to
 * its broadcasts. For a loaded or expanded list it takes the list held statically by
 * Radio102521_PlaylistManager, sets repeat and shuffle modes, syncs it with the audio service and
 * rebuilds the list view. A load also saves the list and refreshes the playback controls. A failed
 * load starts an expansion, which later comes back as PLAYLIST_EXPANDED. An expansion error only
 * hides the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102521$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, list view and service this receiver updates.
     */
    final Radio102521 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the new list to the service only if it isn't playing another list
            boolean updateService = true;
            // updateService is decided before radio.playlist is replaced. It is false with no
            // service, or when the service holds a list that doesn't match the current one. A
            // service that holds no list still receives the new one.
            if ((radio.audioService == null)
                    || ((radio.audioService.getPlaylist() != null) && !radio.audioService.getPlaylist().matches(radio.playlist))) {
                updateService = false;
            }
            // Repeat is always reset to defaultRepeatMode, which is OFF. Shuffle carries over
            // through getPlaylistMode: the current list first, then the service, then SEQUENTIAL.
            RepeatMode repeatMode = Radio102521.defaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager returns its result through this static slot, not through the intent. A
            // null slot skips every step below.
            Playlist loadedPlaylist = Radio102521_PlaylistManager.getCurrentPlaylist();
                
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncPlaylist copies the service's current track and playback state into the new
                // list before the list view is rebuilt from it.
                Radio102521.syncPlaylist(radio, radio.playlist);
                Radio102521.refreshListOf(radio, radio.getListView());
                // Only the load path saves from here; for expansion, expandPlaylist asks the
                // manager to save through SAVE_AFTER_EXPANDING.
                radio.savePlaylist();
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                Radio102521.showsArtwork();
                Radio102521.showsTime();
                radio.refreshPlaybackState();
                if (radio.audioService != null) {
                    // refreshPlaybackState may have rewritten the time; a list the service holds
                    // paused keeps its ticker stopped.
                    if (radio.isPlayingThisPlaylist()) {
                        if (radio.audioService.getState() == PlaybackState.Paused) {
                            Radio102521.stopTicker(radio);
                        }
                    }
                }
                Radio102521.usesAudioCache();
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list was usable, so the list is built from the resource arrays and the
            // result returns as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same decision as for PLAYLIST_LOADED: the service gets the list only if it has none
            // or already holds a matching one.
            boolean updateService = true;
            if ((radio.audioService == null)
                    || ((radio.audioService.getPlaylist() != null) && !radio.audioService.getPlaylist().matches(radio.playlist))) {
                updateService = false;
            }
            RepeatMode repeatMode = Radio102521.defaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loadedPlaylist = Radio102521_PlaylistManager.getCurrentPlaylist();
                
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio102521.syncPlaylist(radio, radio.playlist);

                Radio102521.refreshListOf(radio, radio.getListView());
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                Radio102521.usesAudioCache();
            }
            // The spinner shown by expandPlaylist is hidden even when the slot held no list.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once saved
        } else if ("com.mivorio.dev491009.app476806.Radio102521.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING has a reaction;
                // every other status is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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

    /**
     * Each registration in onStart builds a new receiver for the activity.
     */
    public Radio102521$PlaylistManagerReceiver(Radio102521 r) {
        radio = r;
    }
}
