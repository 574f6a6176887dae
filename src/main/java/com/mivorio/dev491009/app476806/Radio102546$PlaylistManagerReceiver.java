/*
 * Applies playlist-manager results to the radio activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take the finished playlist from the manager's static slot, give it the default repeat mode
 * and the activity's current shuffle mode, attach it to the audio service and refresh the list.
 * The loaded path also saves it and refreshes playback, while the expanded path ends the refresh
 * spinner. PLAYLIST_NOT_LOADED starts an expansion, whose outcome returns here as
 * PLAYLIST_EXPANDED or ERROR. An ERROR with status ERROR_EXPANDING only hides the spinner, and
 * PLAYLIST_SAVED is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102546$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Radio102546 activity;
  
  public Radio102546$PlaylistManagerReceiver(Radio102546 paramRadio102546)
  {
    this.activity = paramRadio102546;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // True means the new playlist is also pushed to the service and refreshed there.
    boolean bool = true;
    String str1 = paramIntent.getAction();
    if ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str1))
    {
      // Cleared when there is no service or the service holds a different playlist; a service with
      // no playlist or a matching one still gets the new list. Example: a service playing another
      // list gives false, so its playback is not replaced.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
        bool = false;
      }
      RepeatMode localRepeatMode = Radio102546.getDefaultRepeatMode();
      // Read before the playlist field is replaced below, so the old list's shuffle mode carries
      // over to the new one, while repeat mode is reset to the default.
      PlaylistMode localPlaylistMode = this.activity.getPlaylistMode();
      Playlist localPlaylist = Radio102546_PlaylistManager.getPlaylist();
      // A null slot leaves the activity's playlist and list view unchanged.
      if (localPlaylist != null)
      {
        this.activity.playlist = localPlaylist;
        this.activity.playlist.setRepeatMode(localRepeatMode);
        this.activity.playlist.setPlaylistMode(localPlaylistMode);
        // attachPlaylist carries the service's current index and playback state into the new list
        // when the service's playlist matches it.
        this.activity.attachPlaylist(this.activity.playlist);
        this.activity.updateListView(this.activity.getListView());
        // Writes the freshly loaded list back through the manager's SAVE action.
        this.activity.savePlaylist();
        if (bool)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        Radio102546.showsSeekBar();
        Radio102546.showsTrackTime();
        this.activity.refreshPlaybackUi();
        // Restarts the ticker when the service is paused on this playlist, as the service receiver
        // does for a Paused broadcast.
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused)) {
          this.activity.startProgressTicker();
        }
        Radio102546.usesAudioCache();
      }
    }
    else if ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str1))
    {
      // No stored playlist was usable, so it is rebuilt from resources; expandPlaylist also shows
      // the refresh spinner.
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str1))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
        bool = false;
      }
      RepeatMode localRepeatMode = Radio102546.getDefaultRepeatMode();
      PlaylistMode localPlaylistMode = this.activity.getPlaylistMode();
      Playlist localPlaylist = Radio102546_PlaylistManager.getPlaylist();
      if (localPlaylist != null)
      {
        this.activity.playlist = localPlaylist;
        this.activity.playlist.setRepeatMode(localRepeatMode);
        this.activity.playlist.setPlaylistMode(localPlaylistMode);
        this.activity.attachPlaylist(this.activity.playlist);
        this.activity.updateListView(this.activity.getListView());
        if (bool)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        Radio102546.usesAudioCache();
      }
      // Runs whether or not a playlist arrived, so the spinner from expandPlaylist ends on this
      // broadcast.
      this.activity.hideRefreshProgress();
    }
    else if ((!"com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str1)) && ("com.mivorio.dev491009.app476806.Radio102546.PlaylistManager.broadcast.ERROR".equals(str1)))
    {
      // Reached only for ERROR, since PLAYLIST_SAVED is excluded by the test above.
      String str2 = paramIntent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
      if (str2 != null)
      {
        // valueOf throws for a name that is no PlaylistStatus constant.
        PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str2);
        switch (localPlaylistStatus)
        {
        // Only a failed expansion needs handling here, to end the spinner that expandPlaylist
        // started; other statuses are left alone.
        case ERROR_EXPANDING: 
          this.activity.hideRefreshProgress();
          break;
        default: 
          break;
        }
      }
    }
  }
}
