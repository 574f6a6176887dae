/*
 * Handles replies from the playlist manager service. A loaded or expanded playlist is installed on
 * the activity, given repeat OFF and the current playlist mode, synced to the audio service and
 * bound to the list. A not-loaded reply starts an expansion, and an expansion error hides the
 * refresh spinner. The playlist itself is not in the intent; it is read from the manager's static
 * current playlist. Only the loaded branch saves the list and refreshes the playback UI, and only
 * the expanded branch hides the spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Receiver handles broadcasts from the PlaylistManager intent service.
*/
public class Radio102498$PlaylistManagerReceiver extends BroadcastReceiver {
final Radio102498 activity;

public Radio102498$PlaylistManagerReceiver(Radio102498 activity) {
    this.activity = activity;
}

@Override
public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // When the playlist is loaded or expanded, update the display and
    // potentially change the playing item.
    if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // The playlist was loaded, update the UI
        boolean update = activity.audioService != null
                && (activity.audioService.getPlaylist() == null || activity.audioService
                        .getPlaylist().matches(activity.playlist));
        // Repeat is reset to OFF on every load, whatever repeat mode was set on the previous
        // playlist.
        RepeatMode repeatMode = RepeatMode.OFF;
        // Read before activity.playlist is replaced, so the mode comes from the old list, else
        // from the service, else SEQUENTIAL.
        PlaylistMode playlistMode = activity.getPlaylistMode();
        // Null when the manager holds no playlist; then nothing below runs and the screen keeps
        // its current list.
        Playlist playlist = Radio102498_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            // When the service already has a matching list, its current index and playback state
            // carry over to the new list before the service is handed it.
            activity.syncServicePlaylist(activity.playlist);
            activity.bindListAdapter(activity.getListView());
            // Saving runs in the manager service, which reads the list back from its static
            // current-playlist slot.
            activity.savePlaylist();
            // update was computed against the old activity.playlist: the service takes the new
            // list only if it had none or was holding a list matching the old one, so a different
            // list it is playing is left in place.
            if (update) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            }
            activity.refreshPlaybackUi();
            // refreshPlaybackUi may start progress display; with the service paused on this list
            // the ticker is stopped again so the display does not advance.
            if (activity.audioService != null
                    && activity.isPlayingThisPlaylist()
                    && activity.audioService.getState() == PlaybackState.Paused) {
                activity.pauseTicker();
            }
        }
    } else if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // Playlist has not been loaded, expand it now
        activity.expandPlaylist();
    } else if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // The playlist was expanded, update the UI
        boolean update = activity.audioService != null
                && (activity.audioService.getPlaylist() == null || activity.audioService
                        .getPlaylist().matches(activity.playlist));
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = activity.getPlaylistMode();
        // Same installation steps as the loaded branch but without saving, since expandPlaylist
        // already asks the manager to save after expanding.
        Playlist playlist = Radio102498_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.bindListAdapter(activity.getListView());
            if (update) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            }
        }
        // Runs even when no playlist came back, so the spinner started by expandPlaylist is
        // cleared whenever expansion reports back.
        activity.hideRefreshProgress();
    } else if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        // Nothing to do
    } else if ("com.mivorio.dev491009.app476806.Radio102498.PlaylistManager.broadcast.ERROR"
            .equals(action)) {
        String errorText = intent
                .getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
        if (errorText != null) {
            // valueOf throws when the STATUS extra is not the name of a PlaylistStatus constant.
            PlaylistStatus status = PlaylistStatus
                    .valueOf(errorText);
            switch (status) {
            // Only an expansion failure has a spinner to clear; other statuses leave the screen as
            // it is.
            case ERROR_EXPANDING:
                activity.hideRefreshProgress();
                break;
            default:
                // No action for other error types
                break;
            }
        }
    }
}
}
