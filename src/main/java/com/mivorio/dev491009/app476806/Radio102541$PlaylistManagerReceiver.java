/*
 * Handles the playlist manager service's results for the list activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given repeat mode OFF and the
 * activity's playlist mode, handed to the audio service and shown in the list. A failed load
 * starts an expansion, which later reports back here as expanded or as an error. The action bar
 * progress is hidden when an expansion ends, whether it produced a playlist or failed with
 * ERROR_EXPANDING.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102541$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio102541 activity;

    public Radio102541$PlaylistManagerReceiver(Radio102541 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This is computed before activity.playlist is replaced, so it compares the service's
            // playlist with the activity's previous one. It is true when the service has no
            // playlist or holds a matching one, and false with no service, so the later
            // setPlaylist call always has a service.
            boolean restorePlayer;
            if (activity.audioService != null)
            {
                restorePlayer = (activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist));
            }
            else
            {
                restorePlayer = false;
            }

            // Repeat mode is forced to OFF on every load, whatever mode was stored with the
            // playlist or in preferences.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager publishes its result through this static getter, not through the intent.
            // A null result leaves the activity's playlist and list untouched.
            Playlist savedList = Radio102541_PlaylistManager.getCurrentPlaylist();
            if (savedList != null)
            {
                activity.playlist = savedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist runs before refreshList, so the new list has already taken
                // over the service's current index and playback state when the list is drawn.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Only this branch asks the manager to save. The expand request already carries
                // SAVE_AFTER_EXPANDING, so the expanded branch does not need this step.
                activity.savePlaylist();

                // When restorePlayer holds, the service gets this playlist and is refreshed. This
                // happens even if syncServicePlaylist left the service's list in place because it
                // did not match the new one.
                if (restorePlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateProgress();

                // updateProgress never touches the ticker, so if the service is paused on this
                // playlist the ticker is started here.
                if ((activity.audioService != null) && (activity.isPlayingThisPlaylist()))
                {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Paused)
                    {
                        if (activity.progressTicker != null)
                        {
                            activity.progressTicker.start();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No usable saved copy exists, so the playlist is rebuilt from resources. The answer
            // comes back here as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean restorePlayer;
            if (activity.audioService != null)
            {
                restorePlayer = (activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist));
            }
            else
            {
                restorePlayer = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist savedList = Radio102541_PlaylistManager.getCurrentPlaylist();
            if (savedList != null)
            {
                activity.playlist = savedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (restorePlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // This runs whether or not a playlist was produced, clearing the progress that
            // expandPlaylist showed.
            activity.hideActionProgress();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // nothing to do
        }
        else if ("com.mivorio.dev491009.app476806.Radio102541.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The status extra names a PlaylistStatus constant, and valueOf throws on any other
            // name. Only ERROR_EXPANDING has an effect; a missing extra is ignored.
            String statusName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideActionProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
