/*
 * Receiver that applies Radio102505_PlaylistManager results to the owning Radio102505 activity.
 * LOADED and EXPANDED take the playlist the manager holds in static storage, apply the current
 * shuffle mode with repeat forced off, sync it into the AudioService, and rebind the list.
 * NOT_LOADED starts an expansion instead. LOADED also saves the playlist and can restart the
 * ticker, while EXPANDED and an ERROR_EXPANDING status hide the refresh spinner. The activity
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102505$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio102505 owner;

    public Radio102505$PlaylistManagerReceiver(Radio102505 activity) {
        owner = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio102505 activity = this.owner;
        String action = intent.getAction();
        // Reached after a LOAD request, whose reply carries no playlist itself; the result is
        // fetched from the manager's static holder below.
        if ("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This check must run before activity.playlist is replaced, because it compares the
            // service's playlist with the old one. It is true when the service holds no playlist,
            // and false when there is no service, which also guards the audioService calls further
            // down.
            boolean isSamePlaylist = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            // The repeat mode is always reset to OFF. The shuffle mode is read from the old
            // playlist, or from the service, before the replacement, so the user's choice carries
            // over.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // A null result leaves the activity's playlist, list and service untouched.
            Playlist newPlaylist = Radio102505_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // If the new list contains the audioService's current list then set it to the
                // new list.
                activity.syncAudioPlaylist(activity, activity.playlist);

                activity.refreshListAdapter(activity.getListView());

                // The loaded list is written back to the same JSON file through a SAVE request.
                activity.savePlaylist();

                // syncAudioPlaylist returns early when the service holds a playlist that does not
                // match the new one. This second push covers the case where the old lists matched
                // before the reload.
                if (isSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                // The ticker is restarted only when our own playlist is paused in the service, the
                // same rule the Paused broadcast follows.
                if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }

        } else if ("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // get fresh track info.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, except that there is no save here (the EXPAND request
            // asks the manager to save) and the spinner is hidden even when no playlist arrives.
            boolean isSamePlaylist = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newPlaylist = Radio102505_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // If the new list contains the audioService's current list then set it to the
                // new list.
                activity.syncAudioPlaylist(activity, activity.playlist);

                activity.refreshListAdapter(activity.getListView());

                if (isSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev491009.app476806.Radio102505.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must name a PlaylistStatus constant exactly, or valueOf throws.
            // Only ERROR_EXPANDING has any effect: it stops the refresh spinner that
            // expandPlaylist started.
            String statusString = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status) {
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
