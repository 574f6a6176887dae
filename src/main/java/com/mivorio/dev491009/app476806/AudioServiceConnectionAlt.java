package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service. It either hands the activity's playlist to the service
 * or adopts the service's playlist.
 */
final class AudioServiceConnectionAlt implements ServiceConnection {
    final Radio102523 activity;

    AudioServiceConnectionAlt(Radio102523 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        activity.audioService = (AudioService) (((ServiceBinder) service).getOwner());
        activity.serviceConnected = true;
        Radio102523.clearPendingState();
        activity.updateNowPlaying();

        // Only a Paused service that is playing this activity's playlist gets resumed.
        if (activity.audioService != null && activity.isPlaybackOfPlaylist() && activity.audioService.u() == PlaybackState.Paused) {
            Radio102523.resumePlayback(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.t();
            // A service with no playlist, or an empty one, receives the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.c() == 0) {
                activity.audioService.a(activity.playlist);
                activity.audioService.b();
                activity.audioService.c(Radio102523.currentTrackKey());
            } else {
                // When a(servicePlaylist) is true, the activity takes the service's playlist and
                // the adapter is pointed at it, so the list matches the service.
                if (activity.playlist.a(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.b();
                    activity.audioService.c(Radio102523.currentTrackKey());
                    Radio102523.currentTrackKey();

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.a(servicePlaylist);
                    }
                }
            }
            Radio102523.currentTrackKey();

            // needsPlaylistSync gates both the progress updates and the playlist state refresh.
            if (activity.needsPlaylistSync) {
                Radio102523.startProgressUpdates(activity);
                Radio102523.updatePlaylistState(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
