/*
 * When the playback service connects, stores it, marks the activity bound and refreshes the
 * now-playing display. If this playlist is paused in the service, it also starts the progress
 * updater. It then reconciles playlists: an empty service receives the activity's playlist, and a
 * matching one replaces the activity's copy and the adapter's. Disconnecting only clears
 * serviceBound.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102560PlaybackConnection
  implements ServiceConnection
{
  final Radio102560 radio;

  Radio102560PlaybackConnection(Radio102560 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.audioService = ((AudioService)((ServiceBinder)binder).getOwner());
    radio.serviceBound = true;
    radio.updateNowPlaying();
    // The progress updater starts here only when the service reports Paused for this playlist.
    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused))
    {
      if (radio.progressUpdater != null)
        radio.progressUpdater.start();
    }
    if ((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
      {
        // the service has nothing queued yet, hand it this playlist
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
        AudioService service = radio.audioService;
        // The player type is applied only after the playlist is set and the service refreshed.
        service.setPlayerType(radio.playerType);
      }
      else if (radio.playlist.matches(servicePlaylist))
      {
        // After this the activity, the service and the adapter hold the same playlist object.
        radio.playlist = servicePlaylist;
        radio.audioService.refresh();
        AudioService service = radio.audioService;
        service.setPlayerType(radio.playerType);
        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(servicePlaylist);
      }
      // Reached in every case, including when the service keeps a different playlist untouched.
      // A pending list restore runs only once both the playlist and the service are present.
      if (radio.pendingListRestore)
      {
        radio.refreshList(radio.getListView());
        radio.updateNowPlaying();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // audioService is not cleared and still refers to the last bound service.
    radio.serviceBound = false;
  }
}
