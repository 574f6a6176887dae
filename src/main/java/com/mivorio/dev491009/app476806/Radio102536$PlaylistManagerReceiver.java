/*
 * Applies the playlist manager's results to the Radio102536 activity. A loaded or expanded
 * playlist is read from Radio102536_PlaylistManager.getPlaylist() and given repeat mode OFF and
 * the activity's current playlist mode. It is then installed as activity.playlist, handed to the
 * audio service and shown in the list. A failed load falls back to expandPlaylist, and expansion
 * results or expansion errors hide the refresh spinner. Whether the service must also adopt and
 * refresh the new playlist is decided before the activity's playlist is replaced.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102536$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio102536 activity;
    
    public Radio102536$PlaylistManagerReceiver(Radio102536 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean syncPlayback = true;
        final String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The saved playlist was loaded.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                // Because && binds tighter than ||, syncPlayback ends false when no service is
                // attached, or when the service has a playlist that does not match the old
                // activity.playlist. It stays true when the service has no playlist or already
                // holds this one, and the service is then given the new list.
                syncPlayback = false;
            }
            
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio102536_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                
                // Synchronize the new playlist object with the one in the service.
                activity.syncWithService(activity.playlist);
                
                // Display the new playlist contents.
                activity.updateListAdapter(activity.getListView());
                // Only the loaded path saves right away; the expand request already sets
                // SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                
                // audioService is non-null here because syncPlayback stays true only when it was
                // non-null above.
                if (syncPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                activity.updatePlaybackUi();
                
                // Re-applies the elapsed-time blinking when the activity's playlist is active and
                // paused.
                if (activity.audioService != null && activity.isPlaylistActive()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startBlinking();
                }
            }
        } else if ("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Fall back to expanding the playlist.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The playlist was expanded.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                syncPlayback = false;
            }
            
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio102536_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                
                // Synchronize the new playlist object with the one in the service.
                activity.syncWithService(activity.playlist);
                
                // Display the new playlist contents.
                activity.updateListAdapter(activity.getListView());
                
                if (syncPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            
            // Hide the 'refreshing' display icon.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev491009.app476806.Radio102536.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING changes the UI.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        // Remove any progress indicators that may be visible.
                        activity.hideRefreshProgress();
                        break;
                        
                    default:
                        break;
                }
            }
        }
    }
}
