/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, is handed to the audio service and is shown in the list; a failed load
 * starts an expansion; and an expansion error hides the refresh progress. The loaded and expanded
 * paths share their first steps: decide on a restart before the field is replaced, reset repeat to
 * OFF, keep the current playlist mode, sync with the service, then update the list. Only the
 * loaded path also saves the playlist and refreshes now-playing. Only the expanded path hides the
 * refresh progress, and it does so even when no playlist came back.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102549$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102549 activity;

    public Radio102549$PlaylistManagerReceiver(Radio102549 activity) {
        this.activity =activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean restartPlayback = false;
            // Decided before activity.playlist is replaced. A restart happens only when the
            // service has no playlist or is on one matching the old playlist, so a service playing
            // some other playlist is not switched.
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || 
                    activity.audioService.getPlaylist().matches(activity.playlist))) {
                restartPlayback = true;
            }
            // The repeat mode put back is always OFF. The playlist mode is read from the old
            // playlist, or from the service, before the swap.
            RepeatMode existingRepeatMode = RepeatMode.OFF;
            PlaylistMode existingPlaylistMode = activity.getPlaylistMode();
            // The result comes through the manager's static accessor, not the intent. Null leaves
            // the activity's playlist and list unchanged.
            Playlist loadedPlaylist = Radio102549_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                // Apply the repeat and playlist modes:
                activity.playlist.setRepeatMode(existingRepeatMode);
                activity.playlist.setPlaylistMode(existingPlaylistMode);
                // Sync the new Playlist object with the AudioService:
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Save the playlist, to reflect any differences between an expanded playlist
                // and a saved playlist:
                activity.savePlaylist();
                // setPlaylist is called again here because syncServicePlaylist returns without
                // handing over a playlist that doesn't match the service's. A restart therefore
                // always puts the service on the new object.
                if (restartPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                // Restarts the ticker for a service paused on this playlist, as a Paused state
                // broadcast would.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.positionTicker != null) {
                        activity.positionTicker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When loading fails, the playlist is rebuilt from resources instead. expandPlaylist
            // shows refresh progress, which the EXPANDED or ERROR_EXPANDING path later hides.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean restartPlayback = false;
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || 
                    activity.audioService.getPlaylist().matches(activity.playlist))) {
                restartPlayback = true;
            }
            RepeatMode existingRepeatMode = RepeatMode.OFF;
            PlaylistMode existingPlaylistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio102549_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                // Apply the repeat and playlist modes:
                activity.playlist.setRepeatMode(existingRepeatMode);
                activity.playlist.setPlaylistMode(existingPlaylistMode);
                // Sync the new Playlist object with the AudioService:
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (restartPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager returned no playlist, so the progress indicator is
            // cleared whenever an expansion finishes.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // The playlist was saved successfully.
        } else if ("com.mivorio.dev491009.app476806.Radio102549.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // A status name that is not a PlaylistStatus constant makes valueOf throw. A
                // missing extra is skipped by the null check above.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                // Only an expansion failure changes the screen: it stops the progress that
                // expandPlaylist started.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
}
