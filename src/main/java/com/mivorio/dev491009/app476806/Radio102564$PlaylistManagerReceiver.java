/*
 * Installs the playlist manager's current playlist into the list activity in response to the
 * manager's broadcasts. PLAYLIST_LOADED adopts the manager's playlist, hands it to the audio
 * service, rebinds the list, saves it back and resyncs the display. PLAYLIST_NOT_LOADED asks the
 * activity to expand the playlist. PLAYLIST_EXPANDED is handled like LOADED but without saving,
 * and it always hides the refresh spinner. An ERROR broadcast whose status is ERROR_EXPANDING also
 * hides the spinner. The playlist itself travels through the manager's static current-playlist
 * slot, not through the intent.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102564$PlaylistManagerReceiver extends BroadcastReceiver
{

    /**
     * The activity whose playlist, list and service reference the receiver replaces and updates.
     * It is set once at construction.
     */
    final Radio102564 activity;

    public Radio102564$PlaylistManagerReceiver(Radio102564 in_radio){
        super();
        activity = in_radio;
    }

     @Override public void onReceive(Context context, Intent intent)
     {
         String action = intent.getAction();
         if ("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
         {
             //
             // Load the playlist
             //
             boolean podcastService =
                 activity.audioService != null &&
                 (activity.audioService.getPlaylist() == null ||
                         activity.audioService.getPlaylist().matches(activity.playlist));
             // Repeat is always reset to OFF on a newly loaded playlist, while the shuffle mode
             // carries over from the activity's current playlist or, failing that, from the
             // service.
             RepeatMode repeatMode = RepeatMode.OFF;
             PlaylistMode playlistMode = activity.getPlaylistMode();
             // podcastService above was computed against the previous playlist, before the field
             // is replaced here. The service is re-pointed below only if it had no playlist or
             // held one matching the old list.
             Playlist existingPlaylist = Radio102564_PlaylistManager.getCurrentPlaylist();
             // When the manager has no current playlist, nothing is applied, redrawn or saved.
             if (existingPlaylist != null)
             {
                 activity.playlist = existingPlaylist;

                 activity.playlist.setRepeatMode(repeatMode);
                 activity.playlist.setPlaylistMode(playlistMode);

                 //
                 // Set the new playlist on the service
                 //
                 activity.applyPlaylistToService(activity.playlist);

                 // The list is rebound to the new playlist and the saved scroll restored. The
                 // playlist is then written back through the manager's SAVE action under the same
                 // JSON file name.
                 activity.refreshTrackList(activity.getListView());
                 activity.savePlaylist();

                 // applyPlaylistToService returns early when the service's playlist doesn't match
                 // the new one. This second hand-off sets the playlist whenever the service had
                 // none or held the old list, which can differ from that check.
                 if (podcastService)
                 {
                     activity.audioService.setPlaylist(activity.playlist);
                     activity.audioService.refresh();
                 }
                 activity.updateNowPlaying();

                 // If the service sits paused on this playlist, the ticker is restarted, as a
                 // Paused state broadcast would do.
                 if (activity.audioService != null && activity.isServicePlayingPlaylist() &&
                         activity.audioService.getState() == PlaybackState.Paused)
                 {
                     if (activity.progressUpdater != null)
                     {
                         activity.progressUpdater.start();
                     }
                 }
             }
         }
         else if ("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
         {
             //
             // Expand the playlist
             //
             activity.expandPlaylist();
         }
         else if ("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
         {
             //
             // Use the expanded playlist
             //
             boolean podcastService =
                 activity.audioService != null &&
                 (activity.audioService.getPlaylist() == null ||
                      activity.audioService.getPlaylist().matches(activity.playlist));
             RepeatMode repeatMode = RepeatMode.OFF;
             PlaylistMode playlistMode = activity.getPlaylistMode();
             Playlist newPlaylist = Radio102564_PlaylistManager.getCurrentPlaylist();
             if (newPlaylist != null)
             {
                 activity.playlist = newPlaylist;

                 activity.playlist.setRepeatMode(repeatMode);
                 activity.playlist.setPlaylistMode(playlistMode);

                 //
                 // Set the new playlist on the service
                 //
                 activity.applyPlaylistToService(activity.playlist);

                 activity.refreshTrackList(activity.getListView());

                 if (podcastService)
                 {
                     activity.audioService.setPlaylist(activity.playlist);
                     activity.audioService.refresh();
                 }
             }
             // The spinner is hidden even when the manager returned no playlist, so a failed
             // expansion doesn't leave it spinning.
             activity.hideRefreshProgress();
         }
         else if ("com.mivorio.dev491009.app476806.Radio102564.PlaylistManager.broadcast.ERROR".equals(action))
         {
             String statusString =
                 intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
             if (statusString != null)
             {
                 // valueOf throws on a status name that is not a PlaylistStatus constant. Only
                 // ERROR_EXPANDING has handling; any other status is ignored.
                 PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                 switch (status)
                 {
                     case ERROR_EXPANDING:
                         activity.hideRefreshProgress();
                         break;
                 }
             }
         }
     }
}
