package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102548AudioServiceConnection implements ServiceConnection {
   final Radio102548 radio;

   Radio102548AudioServiceConnection(Radio102548 radio) {
      this.radio = radio;
   }

   /**
    * Stores the bound service and keeps a paused playlist paused. It then reconciles the service's
    * playlist with this screen's.
    */
   public final void onServiceConnected(ComponentName name, IBinder service) {
      Object owner = ((ServiceBinder) service).getOwner();
      this.radio.audioService = (AudioService) owner;
      this.radio.serviceConnected = true;
      this.radio.updatePlaybackUi();
      if (this.radio.audioService != null && this.radio.isPlaylistPlaying() &&
         this.radio.audioService.getState() == PlaybackState.Paused) {
         this.radio.positionTicker.start();
      }
      // Without a playlist or a service, reconciliation and the pending restore are skipped.
      if (this.radio.playlist == null) {
         return;
      }
      if (this.radio.audioService == null) {
         return;
      }
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      // An empty service takes this screen's playlist and the play mode from the preferences.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
         this.radio.audioService.setPlaylist(this.radio.playlist);
         this.radio.audioService.refresh();
         this.radio.audioService.setPlayerType(this.radio.playbackMode);
      } else {
         // When the service holds this same playlist, its copy wins, and the screen and its
         // adapter switch to it.
         boolean sameList = this.radio.playlist.matches(servicePlaylist);
         if (sameList) {
            this.radio.playlist = servicePlaylist;
            this.radio.audioService.refresh();
            this.radio.audioService.setPlayerType(this.radio.playbackMode);
            android.widget.ListAdapter listAdapter = this.radio.getListAdapter();
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
            if (playlistAdapter != null) {
               playlistAdapter.setPlaylist(servicePlaylist);
            }
         }
      }
      // List and scroll restore runs last, after the playlist is settled.
      if (this.radio.restorePending) {
         this.radio.updateListView(this.radio.getListView());
         this.radio.updatePlaybackUi();
      }
   }

   /**
    * Only the flag is cleared. audioService keeps its last reference.
    */
   public final void onServiceDisconnected(ComponentName className) {
      this.radio.serviceConnected = false;
   }
}
