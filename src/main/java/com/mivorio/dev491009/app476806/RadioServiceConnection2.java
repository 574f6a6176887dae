/*
 * Connects the Radio102509 activity to the audio playback service and reconciles their playlists.
 * On connect it stores the service, sets bound and refreshes the now-playing view. It starts
 * playbackTimer when this playlist is paused in the service. It then adopts a matching service
 * playlist, or gives its own playlist to a service that has none.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection2 implements ServiceConnection
{

    final Radio102509 radio;

    RadioServiceConnection2(Radio102509 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        radio.audioService = (AudioService)((ServiceBinder)binder).getOwner();
        radio.bound = true;
        radio.updateNowPlaying();
        // The timer starts only for a paused service while this activity's playlist is the one
        // playing.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.playbackTimer.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // A matching service playlist replaces the activity's object, so both share one
                // instance, and the adapter is pointed at it; a non-matching one is left alone.
                if(radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.streamType);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistAdapter != null)
                        playlistAdapter.setPlaylist(playlist);
                }
            } else
            {
                // A null or empty service playlist is replaced by the activity's playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.streamType);
            }
            // When syncPending is set, the list and the now-playing view are refreshed again now
            // that the service is bound.
            if(radio.syncPending)
            {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        radio.bound = false;
    }
}
