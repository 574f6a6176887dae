/*
 * Hands the audio playback service to the screen held in radio once the service binds. On connect
 * it stores the service, marks it bound and updates the now-playing controls, and it starts
 * progressTicker if this playlist is paused in the service. It then reconciles playlists: a
 * matching service playlist is adopted by the screen, and a service with no playlist receives the
 * screen's. On disconnect only the bound flag is cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection12 implements ServiceConnection {
  final Radio102532 radio;

  AudioServiceConnection12(Radio102532 this$0) {
    this.radio = this$0;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder) {
      // The binder must be a ServiceBinder owned by an AudioService; any other type throws
      // ClassCastException.
      this.radio.audioService = (AudioService) ((ServiceBinder) binder).getOwner();
      this.radio.serviceBound = true;
      this.radio.updateNowPlayingUi();
      if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist()) {
          PlaybackState lState = this.radio.audioService.getState();
          if (lState == PlaybackState.Paused) {
              this.radio.progressTicker.start();
          }
      }
      if (this.radio.playlist != null && this.radio.audioService != null) {
          Playlist lPlaylist = this.radio.audioService.getPlaylist();
          // A non-empty service playlist is kept only when it matches the screen's, and a
          // non-matching one is left untouched; a null or empty one is replaced by the screen's.
          if (lPlaylist != null && lPlaylist.size() != 0) {
              if (this.radio.playlist.matches(lPlaylist)) {
                  // Adopting the service's instance gives both sides one shared Playlist object,
                  // which the adapter is then given too.
                  this.radio.playlist = lPlaylist;
                  this.radio.audioService.refresh();
                  this.radio.audioService.setPlayerType(this.radio.playerType);
                  PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                  if (adapter != null) {
                      adapter.setPlaylist(lPlaylist);
                  }
              }
          } else {
              this.radio.audioService.setPlaylist(this.radio.playlist);
              this.radio.audioService.refresh();
              this.radio.audioService.setPlayerType(this.radio.playerType);
          }
          // pendingPlaylistSync is not cleared here; when set, the list adapter is rebuilt and the
          // controls are redrawn to show the playlist now shared with the service.
          if (this.radio.pendingPlaylistSync) {
              this.radio.updateListAdapter(this.radio.getListView());
              this.radio.updateNowPlayingUi();
          }
      }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
      this.radio.serviceBound = false;
  }
}
