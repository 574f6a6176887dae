/*
 * Applies the playlist manager's broadcasts to Radio102544. On a loaded or expanded list it takes
 * the manager's current playlist, forces repeat off and the activity's existing order, hands it to
 * the audio service, redraws the list and, when the service was playing the old list, refreshes
 * the service. The loaded path also saves the list and updates now-playing; a not-loaded broadcast
 * starts an expansion instead. The expanded and expansion-error broadcasts hide the refresh
 * spinner that expandPlaylist showed. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102544$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity whose playlist, list view and service reference this receiver reads and
     * replaces.
     */
    final Radio102544 activity;

    public Radio102544$PlaylistManagerReceiver(Radio102544 inActivity) {
        activity = inActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // The service only gets the new playlist directly if it is playing this list
            boolean playingThisList = true;
            // Decided before activity.playlist is replaced, so it compares the service's list with
            // the old one. No service means false; a service holding no playlist leaves it true,
            // so the new list is then passed to the service.
            if (activity.audioService != null) {
                Playlist playlist = activity.audioService.getPlaylist();
                if ((playlist != null) && !playlist.matches(activity.playlist)) {
                    playingThisList = false;
                }
            } else {
                playingThisList = false;
            }

            // The activity always uses repeat mode off
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist is still in place, so the new list inherits its order,
            // or the service's, or SEQUENTIAL when neither exists.
            PlaylistMode playlistMode = activity.getPlaylistOrder();
            Playlist newPlaylist = Radio102544_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist nothing on screen or in the service
            // changes.
            if (newPlaylist != null) {

                // Apply our stored settings to the new playlist
                activity.playlist = newPlaylist;
                // Repeat is always OFF here, whatever repeat mode was stored earlier.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Gives the list to a bound service unless the service holds a different,
                // non-matching list, and keeps the service's current track where it can still be
                // found.
                Radio102544.syncServicePlaylist(activity, activity.playlist);

                // Update the list
                Radio102544.refreshListView(activity, activity.getListView());

                // Saving goes through the manager with this list set as its current playlist.
                activity.savePlaylist();
                // Only true when a service exists, so the service reference is not null here.
                if (playingThisList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Set the current text and track, and update the button icons (play/pause, stop)
                activity.updateNowPlaying();
                // updateNowPlaying schedules time updates only while playing and never stops the
                // ticker, so a paused service gets it stopped here.
                if ((activity.audioService != null) && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.positionTicker != null) {
                            activity.positionTicker.stop();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // The playlist was not available, so we need to expand it now
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // See if we are changing the playlist that we are playing
            boolean playingThisList = true;
            // Same check as for a loaded list. No save follows on this path because expandPlaylist
            // already asks the manager to save after expanding.
            if (activity.audioService != null) {
                Playlist playlist = activity.audioService.getPlaylist();
                if ((playlist != null) && !playlist.matches(activity.playlist)) {
                    playingThisList = false;
                }
            } else {
                playingThisList = false;
            }

            // The activity always uses repeat mode off
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistOrder();
            Playlist newPlaylist = Radio102544_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {

                // Apply our stored settings to the new playlist
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Radio102544.syncServicePlaylist(activity, activity.playlist);

                // Update the list
                Radio102544.refreshListView(activity, activity.getListView());

                // Repeats setPlaylist and refresh on the service when it was playing the previous
                // copy of this list.
                if (playingThisList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager returned no playlist, so the spinner shown by
            // expandPlaylist is always removed after an expanded broadcast.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102544.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a status string that is not a
                // PlaylistStatus name.
                PlaylistStatus statusType = PlaylistStatus.valueOf(status);
                switch (statusType) {
                    // An expansion failure is the case that leaves the refresh spinner running, so
                    // it is the one status handled.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        // Do nothing
                        break;
                }
            }
        }
    }
}
