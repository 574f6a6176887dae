/*
 * Links Radio102521 to the playback service. On connection it stores the service taken from the
 * binder, marks the link up and reconciles the activity's playlist with the one the service holds.
 * On disconnection it only clears the connected flag. A service with no tracks receives the
 * activity's playlist. When the two playlists match, the activity and its adapter switch to the
 * service's instance.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10 implements ServiceConnection {
    final Radio102521 activity;

    AudioServiceConnection10(Radio102521 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The casts assume the binder is a ServiceBinder whose owner is an AudioService; any other
        // binder throws ClassCastException.
        activity.audioService = (AudioService) (((ServiceBinder) service).getOwner());
        activity.connected = true;
        Radio102521.showsTime();
        activity.refreshPlaybackState();

        // The ticker starts only when the service is paused on this activity's playlist; a playing
        // service gets no ticker here.
        if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
            Radio102521.startTicker(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // Null or zero size counts as nothing loaded, so the activity's playlist and player
            // type are pushed into the service.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayerType(activity.playerType);
            } else {
                // When the service holds a different non-empty playlist, nothing is changed and
                // the service keeps its own.
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setPlayerType(activity.playerType);
                    Radio102521.usesAudioCache();

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Radio102521.usesAudioCache();

            // A track selection that was pending before the connection is applied now by
            // refreshing the list and the playback state.
            if (activity.pendingTrackSelect) {
                Radio102521.refreshListOf(activity, activity.getListView());
                activity.refreshPlaybackState();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.connected = false;
    }
}
