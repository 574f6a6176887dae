/*
 * Attaches the bound playback service to the activity: stores it, refreshes progress, restarts
 * progress updates when paused on this playlist, then reconciles playlists. A nonempty matching
 * service playlist replaces the activity's, while an empty or null one receives the activity's
 * list; both branches refresh and pass on the player type. A pending autoplay refreshes the list
 * view and progress again.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4
  implements ServiceConnection
{
  final Radio102514 radio;

  PlaybackServiceConnection4(Radio102514 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getOwner());
    this.radio.serviceBound = true;
    this.radio.updateProgress();
    // progressUpdater restarts only when the service is paused on this activity's playlist.
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      this.radio.progressUpdater.start();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      // A nonempty service playlist that does not match is left alone and neither side is
      // replaced.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (this.radio.playlist.matches(servicePlaylist))
        {
          // Adopting the service's instance makes the activity, adapter and service share one
          // playlist object.
          this.radio.playlist = servicePlaylist;
          this.radio.audioService.refresh();
          AudioService service = this.radio.audioService;
          service.setPlayerType(this.radio.playerType);
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refresh();
        AudioService service = this.radio.audioService;
        service.setPlayerType(this.radio.playerType);
      }
      if (this.radio.autoplayPending)
      {
        this.radio.refreshList(this.radio.getListView());
        this.radio.updateProgress();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag is cleared; audioService keeps its last reference.
    this.radio.serviceBound = false;
  }
}
