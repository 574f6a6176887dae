/*
 * Applies the playlist manager service's results to the activity. After a load or an expansion it
 * adopts the manager's current playlist, sets repeat to the default and keeps the activity's
 * shuffle mode, passes the playlist to the audio service and rebuilds the list; only a load also
 * saves it. A failed load falls back to expanding the playlist from resources, and the end or
 * failure of an expansion hides the refresh progress.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102569$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio102569 activity;

    public Radio102569$PlaylistManagerReceiver(Radio102569 radio)
    {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. The service counts as playing this
            // playlist when it has none, or when its playlist matches the old one.
            boolean playingPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // getDefaultRepeatMode returns OFF, so every adopted playlist starts with repeat off
            // whatever the previous one had.
            RepeatMode mode = Radio102569.getDefaultRepeatMode();
            // Read before activity.playlist is replaced, because getPlaylistMode takes the mode
            // from the current playlist; this carries the shuffle setting over to the new one.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio102569_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's playlist, list and service untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio102569.syncServicePlaylist(activity, activity.playlist);
                Radio102569.refreshListAdapterFor(activity, activity.getListView());
                activity.savePlaylist();
                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Radio102569.isPodcastMode();
                Radio102569.isStreamMode();
                activity.updatePlaybackUi();
                if (activity.audioService != null) {
                    // The elapsed time starts blinking again when the service is paused on this
                    // playlist.
                    if (activity.isPlayingPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            Radio102569.startTimeBlink(activity);
                        }
                    }
                }
                Radio102569.usesAudioCache();
            }
        }
        else if ("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist builds the playlist from resources and shows the refresh progress;
            // the EXPANDED branch below later hides it.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playingPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode mode = Radio102569.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio102569_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio102569.syncServicePlaylist(activity, activity.playlist);
                Radio102569.refreshListAdapterFor(activity, activity.getListView());
                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Radio102569.usesAudioCache();
            }
            // Progress is hidden even when the manager returns no playlist.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102569.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a name that is not a PlaylistStatus; of the known statuses
                // only ERROR_EXPANDING has an effect here.
                PlaylistStatus errorStatus = PlaylistStatus.valueOf(statusName);
                switch (errorStatus) {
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
