/*
 * Reacts to broadcasts from Radio102525_PlaylistManager, the service that loads, expands and saves
 * the activity's playlist. The service publishes its result through the static getCurrentPlaylist.
 * This receiver installs that result as the activity's playlist, redraws the list, and hands the
 * list to the audio service only when playback is active for it. When no saved list could be
 * loaded, it asks the activity to expand a new one from resources. On expansion, or on an
 * expansion error, it hides the refresh spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102525$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio102525 activity;

  public Radio102525$PlaylistManagerReceiver(Radio102525 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    if ("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      boolean playbackActive = true;
      // With the operator precedence this reads as: no service, or a service list that differs. So
      // playbackActive stays true only when a service exists and either has no playlist or has one
      // that matches the activity's playlist.
      if (activity.audioService == null
          || activity.audioService.getPlaylist() != null
          && !activity.audioService.getPlaylist().matches(activity.playlist)) {
        playbackActive = false;
      }
      // Repeat mode is reset to OFF on every load, while the shuffle mode is kept from the current
      // playback order.
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode mode = activity.getPlaybackOrder();

      Playlist list = Radio102525_PlaylistManager.getCurrentPlaylist();
      if (list != null) {
        // The loaded list replaces the activity's playlist. It is then written back to file, which
        // is a step the expanded branch leaves to the manager.
        activity.playlist = list;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(mode);
        activity.applyPlaylist(activity.playlist);
        activity.refreshListAdapter(activity.getListView());
        activity.savePlaylistToFile();
        if (playbackActive) {
          // Update service' playlist
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        activity.refreshNowPlayingUi();
        if (activity.audioService != null) {
          // A paused service keeps the ticker stopped, because refreshNowPlayingUi can post a
          // progress update.
          if (activity.isServicePlayingThisList()) {
            if (activity.audioService.getState() == PlaybackState.Paused) {
              activity.stopProgressTicker();
            }
          }
        }
      }
    } else if ("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // No saved list was available, so a fresh one is built from the resource arrays. The result
      // arrives later as PLAYLIST_EXPANDED.
      activity.expandPlaylist();
    } else if ("com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      boolean playbackActive = true;
      if (activity.audioService == null
          || activity.audioService.getPlaylist() != null
          && !activity.audioService.getPlaylist().matches(activity.playlist)) {
        playbackActive = false;
      }
      RepeatMode repeatMode = RepeatMode.OFF; // Start with defaults
      PlaylistMode mode = activity.getPlaybackOrder();

      Playlist expanded = Radio102525_PlaylistManager.getCurrentPlaylist();
      if (expanded != null) {
        activity.playlist = expanded;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(mode);
        activity.applyPlaylist(activity.playlist);
        activity.refreshListAdapter(activity.getListView());
        if (playbackActive) {
          // Update service' playlist
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      // The spinner is hidden even when no expanded list was published, so the refresh never stays
      // spinning.
      activity.hideRefreshSpinner();
    } else if (!"com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)
        && "com.mivorio.dev491009.app476806.Radio102525.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusValue = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
      if (statusValue != null) {
        // valueOf throws on a STATUS value that is not a PlaylistStatus name. Only an expansion
        // failure changes the screen, by ending the spinner.
        PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
        switch (status) {
        case ERROR_EXPANDING:
          activity.hideRefreshSpinner();
          break;
        default:
          break;
        }
      }
    }
  }
}
