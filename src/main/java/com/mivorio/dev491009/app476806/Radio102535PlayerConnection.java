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
    Radio102535.updateTimeSeparator();
    radio.updateProgress();

    if (radio.audioService != null)
    {
      // The paused button is shown again only when the service is paused on this activity's
      // playlist.
      if (radio.isPlayingThisPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
        radio.showPausedButton();
    }

    if (radio.playlist != null && radio.audioService != null)
    {
      final Playlist aList = radio.audioService.getPlaylist();
      // A null or empty service playlist counts as empty, and the activity then gives its own
      // playlist to the service.
      final boolean isEmpty = aList == null || aList.getSize() == 0;
      if (!isEmpty)
      {
        // When the service's playlist differs, it replaces the activity's playlist and the adapter
        // is pointed at it.
        if (radio.playlist.hasChanged(aList))
        {
          radio.playlist = aList;
          radio.audioService.refreshPlaylist();
          radio.audioService.setShuffle(Radio102535.updateShuffleState());
          Radio102535.updateShuffleState();
          PlaylistAdapter adapt = (PlaylistAdapter) radio.getListAdapter();
          if (adapt != null)
            adapt.setPlaylist(aList);
        }
      } else
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setShuffle(Radio102535.updateShuffleState());
      }
      Radio102535.updateShuffleState();
      if (radio.needsListRefresh)
      {
        radio.reloadListView();
        radio.registerListContextMenu();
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
