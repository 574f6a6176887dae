package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the audio service and reconciles its playlist with the activity's.
 */
final class Radio102535PlayerConnection
    implements ServiceConnection
{
  private final Radio102535   radio;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102535</code> having this connection
   */
  Radio102535PlayerConnection(Radio102535 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName component, IBinder service)
  {
    // The binder must be a ServiceBinder owned by an AudioService, or the casts throw
    // ClassCastException.
    final AudioService aService = (AudioService) ((ServiceBinder) service).getOwner();
    radio.audioService = aService;
    radio.serviceConnected = true;
    radio.updateProgress();

    if (radio.audioService != null)
    {
      // A paused service that is on this activity's playlist stays paused; the ticker is
      // stopped, as the Paused broadcast does.
      if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        radio.stopProgressTicker();
    }

    if (radio.playlist != null && radio.audioService != null)
    {
      final Playlist aList = radio.audioService.getPlaylist();
      // A null or empty service playlist counts as empty, and the activity then gives its own
      // playlist to the service.
      final boolean isEmpty = aList == null || aList.size() == 0;
      if (!isEmpty)
      {
        // When the service holds this same playlist, its copy replaces the activity's playlist and
        // the adapter is pointed at it.
        if (radio.playlist.matches(aList))
        {
          radio.playlist = aList;
          radio.audioService.refresh();
          radio.audioService.setPlayerType(radio.playerType);
          PlaylistAdapter adapt = (PlaylistAdapter) radio.getListAdapter();
          if (adapt != null)
            adapt.setPlaylist(aList);
        }
      } else
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
        radio.audioService.setPlayerType(radio.playerType);
      }
      if (radio.needsListRefresh)
      {
        radio.refreshList(radio.getListView());
        radio.updateProgress();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName component)
  {
    // Only the flag is cleared; audioService still holds the last service.
    radio.serviceConnected = false;
  }
}
