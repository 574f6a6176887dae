/*
 * Links the Radio102520 screen to its AudioService when the service connects, then brings their
 * playlists into line. It stores the service, marks the connection, refreshes the playback UI and
 * may start the blink. If the service holds a non-empty playlist that matches the screen's, the
 * screen takes the service's copy. If the service holds none or an empty one, the screen's
 * playlist is pushed into it. On disconnect only the flag is cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9
    implements ServiceConnection
{

    AudioServiceConnection9(Radio102520 radio102520)
    {
        radio = radio102520;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose owner is an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getOwner();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();
        // Blinking starts only if this screen is playing its playlist and the service is paused.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startBlinking();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // A non-matching service playlist is left as it is, and the screen keeps its own
                // list.
                if(radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.playbackSource);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.playbackSource);
            }
            // needsListRefresh asks for the list to be rebuilt and the UI refreshed once more
            // after the sync.
            if(radio.needsListRefresh)
            {
                radio.refreshListAdapter(radio.getListView());
                radio.refreshPlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }

    final Radio102520 radio;
}
