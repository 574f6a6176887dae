/*
 * Binds the player screen to the audio service once it connects. It stores the service taken from
 * the binder, marks the screen bound, refreshes the now-playing display and calls startBlinking
 * when the service is paused on this playlist. It then reconciles playlists: a matching, non-empty
 * service playlist replaces the screen's own, while an empty or absent one is replaced by the
 * screen's list. Disconnection only clears the bound flag.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {
   final Radio102570 radio;

   AudioServiceConnection7(final Radio102570 radio) { this.radio = radio; }

   @Override
   public final void onServiceConnected(final ComponentName name, final IBinder serviceHelper) {
      radio.audioService = (AudioService)((ServiceBinder)serviceHelper).getOwner();
      radio.serviceBound = true;
      radio.updateNowPlayingUi();
      if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
         if (radio.audioService.getState() == PlaybackState.Paused) {
            Radio102570.startBlinking(radio);
         }
      }

      if (radio.playlist != null && radio.audioService != null) {
         Playlist audioPlaylist = radio.audioService.getPlaylist();
         if (audioPlaylist != null && audioPlaylist.size() != 0) {
            // A non-empty service playlist that does not match is left alone, so the screen keeps
            // its own list and the service is neither refreshed nor given the stream type.
            if (radio.playlist.matches(audioPlaylist)) {
               radio.playlist = audioPlaylist;
               radio.audioService.refresh();
               radio.audioService.setPlayerType(radio.streamType);
               PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(audioPlaylist);
               }
            }
         } else {
        	 radio.audioService.setPlaylist(radio.playlist);
        	 radio.audioService.refresh();
        	 radio.audioService.setPlayerType(radio.streamType);
         }

         // The pending sync only runs when both a playlist and the service exist.
         if (radio.pendingSync) {
            Radio102570.refreshList(radio, radio.getListView());
            radio.updateNowPlayingUi();
         }
      }

   }

   @Override
   public final void onServiceDisconnected(final ComponentName name) {
      radio.serviceBound = false;
   }

}
