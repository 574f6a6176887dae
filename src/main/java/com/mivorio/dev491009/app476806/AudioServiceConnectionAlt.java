/*
 * Connects Radio102523 to the playback service. On connection it keeps the service from the
 * binder, sets serviceConnected, updates the now-playing display and reconciles playlists. On
 * disconnection it only clears the flag. An empty service receives the activity's playlist and
 * source type. A matching non-empty service instead replaces the activity's playlist object.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
    final Radio102523 activity;

    AudioServiceConnectionAlt(Radio102523 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Both casts fail with ClassCastException unless the binder is a ServiceBinder owned by an
        // AudioService.
        activity.audioService = (AudioService) (((ServiceBinder) service).getOwner());
        activity.serviceConnected = true;
        activity.updateNowPlaying();

        // progressTimer starts only for a service paused on this activity's playlist.
        if (activity.audioService != null && activity.isPlaybackOfPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTimer.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or zero-size service playlist is treated as nothing loaded.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayerType(activity.sourceType);
            } else {
                // When matches(servicePlaylist) is true, the activity takes the service's playlist and
                // the adapter is pointed at it, so the list matches the service.
                if (activity.playlist.matches(servicePlaylist)) {
                    // If the playlists differ, the activity keeps its own playlist and the service
                    // is not touched.
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setPlayerType(activity.sourceType);

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            // A pending needsPlaylistSync is handed to the list refresh, which applies it once and clears it.
            if (activity.needsPlaylistSync) {
                activity.refreshListView(activity.getListView());
                // updateNowPlaying runs a second time, after the list refresh.
                activity.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last reference here, so other code should test serviceConnected
        // rather than null.
        activity.serviceConnected = false;
    }
}
