/*
 * Binds the Radio102534 activity to the audio service and brings both into line when the binding
 * arrives. The service is stored on the activity and the now-playing display refreshed. If the
 * activity has a playlist, it is either handed to an empty service or replaced by the service's
 * matching copy. A restore flagged earlier runs once this callback is done. All shared state lives
 * in fields of the activity, which this connection only reads and writes.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the audio service and reconciles its playlist with the activity's.
 */
final class Radio102534AudioServiceConnection
    implements ServiceConnection
{
  /**
   * Activity whose audioService, serviceBound, playlist, progressUpdater and pendingRestore fields
   * the callbacks update.
   */
  private final Radio102534   radio;

  Radio102534AudioServiceConnection(Radio102534 activity)
  {
    this.radio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName component, IBinder service)
  {
    // The binder must be a ServiceBinder owned by an AudioService, or the casts throw
    // ClassCastException.
    radio.audioService = (AudioService) ((ServiceBinder) service).getOwner();
    radio.serviceBound = true;
    // Called only after audioService and serviceBound are set, so it sees the newly bound service.
    radio.updateNowPlaying();

    // A paused session on this playlist stops the ticker, as the Paused broadcast would.
    if (radio.audioService != null && radio.isPlayingCurrentPlaylist()
        && radio.audioService.getState() == PlaybackState.Paused && radio.progressUpdater != null)
      radio.progressUpdater.stop();

    if (radio.playlist != null && radio.audioService != null)
    {
      final Playlist servicePlaylist = radio.audioService.getPlaylist();
      // Empty means null or zero items. A non-empty service playlist that does not match the
      // activity's is left as it is, and then neither refresh nor setPlayerType is called.
      if (servicePlaylist == null || servicePlaylist.size() == 0)
      {
        // A service without a playlist takes the activity's.
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
        radio.audioService.setPlayerType(radio.playerType);
      } else if (radio.playlist.matches(servicePlaylist))
      {
        // The service's copy of this playlist replaces the activity's, in the adapter too.
        radio.playlist = servicePlaylist;
        radio.audioService.refresh();
        radio.audioService.setPlayerType(radio.playerType);
        // The cast assumes the list adapter is a PlaylistAdapter; a null adapter simply skips the
        // swap.
        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(servicePlaylist);
      }
      // A restore that waited for the service runs now; refreshList clears the flag.
      if (radio.pendingRestore)
        radio.refreshList(radio.getListView());
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName component)
  {
    // Only the flag is cleared; audioService keeps its last reference.
    radio.serviceBound = false;
  }
}
