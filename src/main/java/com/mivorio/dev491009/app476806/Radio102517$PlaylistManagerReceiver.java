/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from the manager's static hand-off, given repeat OFF and the activity's current playlist
 * mode, synced with the audio service and bound to the list. A loaded playlist is also saved back
 * and refreshes the now-playing area. When no saved playlist exists, an expansion is started, and
 * the refresh spinner is hidden on an expansion reply or an expansion error. The receiver writes
 * straight into the activity's fields and is registered only between onStart and onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102517$PlaylistManagerReceiver extends BroadcastReceiver
{
   /*package*/ final Radio102517 activity;

   public Radio102517$PlaylistManagerReceiver(Radio102517 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         boolean isCurrentPlaylist = true;

         // False when there is no service, or when the service holds a playlist that does not
         // match the activity's; a service with no playlist counts as current. The check runs
         // before the new list replaces activity.playlist, so it compares against the old one.
         if (activity.audioService == null || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().matches(activity.playlist)) {
            isCurrentPlaylist = false;
         }

         // A freshly loaded list always starts with repeat off, while the playlist mode carries
         // over from whatever the activity currently has.
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist playlist = Radio102517_PlaylistManager.getPlaylist();

         if (playlist != null) {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            // Syncing copies the service's current track and playback state onto the new list when
            // it matches the service's own.
            activity.syncWithServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            // Writes the synced list back through the manager under PLAYLIST_FILENAME.
            activity.savePlaylist();

            if (isCurrentPlaylist) {
               // isCurrentPlaylist can only still be true when a service exists, so these calls
               // always have a service to work on.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }

            activity.updateNowPlayingUi();

            // A paused service gets its ticker stopped, so the paused state leaves no ticker
            // running.
            if (activity.audioService != null && activity.isPlayingThisPlaylist()
                  && activity.audioService.getState() == PlaybackState.Paused) {
               activity.stopProgressTicker();
            }
         }
      } // END if playlist loaded
      else if ("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // With no saved playlist, the list is rebuilt from resources; that result arrives later
         // as PLAYLIST_EXPANDED.
         activity.expandPlaylist();
      } // END if playlist was not found (generate a new one)
      else if ("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean isCurrentPlaylist = true;

         if (activity.audioService == null || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().matches(activity.playlist)) {
            isCurrentPlaylist = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist playlist = Radio102517_PlaylistManager.getPlaylist();

         // Unlike the loaded path, the expanded list isn't saved here; expandPlaylist already asks
         // the manager to save after expanding.
         if (playlist != null) {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.syncWithServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());

            if (isCurrentPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }

         // Runs even when no playlist came back, so the spinner never stays up after an expansion
         // reply.
         activity.hideRefreshProgress();
      } // END if playlist was expanded
      else if ("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } // END if playlist was saved
      else if ("com.mivorio.dev491009.app476806.Radio102517.PlaylistManager.broadcast.ERROR".equals(action)) {
         String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");

         if (status != null) {
            // An unknown status name makes valueOf throw; only ERROR_EXPANDING gets a reaction,
            // which stops the spinner that expandPlaylist started.
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

            switch (playlistStatus) {
               case ERROR_EXPANDING:
                  activity.hideRefreshProgress();

                  break; // END switch case

               default:
                  break;

            } // END handle errors

         } // END if status is not null
      } // END handle error broadcast
   }
}
