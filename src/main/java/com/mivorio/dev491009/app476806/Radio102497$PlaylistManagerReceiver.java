/*
 * Applies the playlist manager's broadcasts to the activity. On a load or expansion it takes the
 * manager's static current playlist, resets repeat to OFF, keeps the activity's playlist mode,
 * syncs it with the service and rebinds the list; a load also saves it again and refreshes the
 * now-playing controls. A failed load starts an expansion, and both an expansion and an expansion
 * error stop the refresh spinner. The service is given the new playlist only when it had none or
 * was playing one that matched the activity's previous playlist.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102497$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio102497 activity;

    public Radio102497$PlaylistManagerReceiver(final Radio102497 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before activity.playlist is replaced, so the match is against the old
            // playlist: a bound service with no playlist, or one playing the old playlist, is
            // switched to the new one, while a service playing anything else keeps its own.
            boolean sendPlaylistToService = activity.audioService != null;
            if (activity.audioService != null)
            {
                Playlist p = activity.audioService.getPlaylist();
                if (p != null)
                {
                    sendPlaylistToService = p.matches(activity.playlist);
                }
            }

            // Repeat mode is always OFF after a load, whatever was chosen before; only the
            // playlist mode carries over.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newFile = Radio102497_PlaylistManager.getCurrentPlaylist();
            if (newFile != null)
            {
                activity.playlist = newFile;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylistToService(activity.playlist);
                activity.refreshList(activity.getListView());

                // Saving straight after the load publishes the playlist, with its reset repeat
                // mode and current playlist mode, to the manager's SAVE action.
                activity.savePlaylist();

                if (sendPlaylistToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                // A paused service restarts the periodic timer, the same as a Paused state
                // broadcast does in the audio receiver.
                if (activity.audioService != null
                        && activity.isPlayingCurrentPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (activity.periodicTimer != null)
                    {
                        activity.periodicTimer.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A playlist that could not be loaded is rebuilt by expansion; that result arrives
            // later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean sendPlaylistToService = activity.audioService != null;
            if (activity.audioService != null)
            {
                Playlist p = activity.audioService.getPlaylist();
                if (p != null)
                {
                    sendPlaylistToService = p.matches(activity.playlist);
                }
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newFile = Radio102497_PlaylistManager.getCurrentPlaylist();
            if (newFile != null)
            {
                activity.playlist = newFile;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.applyPlaylistToService(activity.playlist);
                activity.refreshList(activity.getListView());

                if (sendPlaylistToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Progress is hidden even when the manager had no current playlist, so the spinner
            // started by expandPlaylist stops whatever the outcome.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws if the status extra is not a PlaylistStatus name; only
                // ERROR_EXPANDING has an effect here, stopping the refresh spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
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
