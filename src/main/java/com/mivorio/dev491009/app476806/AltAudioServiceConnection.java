/*
 * Hands the audio playback service to the screen held in radio once the service binds. On connect
 * it stores the service, marks it bound and refreshes the playback controls, and it starts the
 * time blink if this playlist is paused in the service. It then reconciles the two playlists: the
 * service's copy is adopted when it matches the screen's, and the screen's copy is given to the
 * service when the service has none. On disconnect only the bound flag is cleared, so audioService
 * keeps its last reference.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection implements ServiceConnection {
  final Radio102533 radio;

  AltAudioServiceConnection(Radio102533 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder) {
      // The binder must be a ServiceBinder whose owner is an AudioService; any other binder type
      // throws ClassCastException here.
      this.radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
      this.radio.serviceBound = true;
      this.radio.updatePlaybackUi();
      if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()) {
          PlaybackState lState = this.radio.audioService.getState();
          if (lState == PlaybackState.Paused) {
              this.radio.startTimeBlinking();
          }
      }
      if (this.radio.playlist != null && this.radio.audioService != null) {
          Playlist lPlaylist = this.radio.audioService.getPlaylist();
          // A non-empty service playlist is kept when it matches ours. A null or empty one is
          // replaced by ours.
          if (lPlaylist != null && lPlaylist.size() != 0) {
              if (this.radio.playlist.matches(lPlaylist)) {
                  // Swapping in the service's instance makes the screen and the service share one
                  // Playlist object, and the adapter below is pointed at that same object.
                  this.radio.playlist = lPlaylist;
                  this.radio.audioService.refresh();
                  this.radio.audioService.setPlayerType(this.radio.streamType);
                  PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                  if (adapter != null) {
                      adapter.setPlaylist(lPlaylist);
                  }
              }
          } else {
              this.radio.audioService.setPlaylist(this.radio.playlist);
              this.radio.audioService.refresh();
              this.radio.audioService.setPlayerType(this.radio.streamType);
          }
          // needsPlaylistSync is read but not cleared here; when set, the list is rebuilt and the
          // controls are redrawn after the exchange so they show the playlist now shared with the
          // service.
          if (this.radio.needsPlaylistSync) {
              this.radio.refreshList(this.radio.getListView());
              this.radio.updatePlaybackUi();
          }
      }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
      this.radio.serviceBound = false;
  }
}
