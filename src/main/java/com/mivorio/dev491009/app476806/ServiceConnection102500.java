/*
 * On connecting to the audio service, a Radio102500 screen stores the service, refreshes now
 * playing, starts the progress ticker for a paused playlist and reconciles playlists. A matching
 * non-empty service playlist replaces the screen's, an empty or missing one is given the screen's,
 * and a non-matching one is left alone.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnection102500 implements ServiceConnection
{
    final Radio102500 radio;

    ServiceConnection102500(final Radio102500 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName className, 
            final IBinder service)
    {
        // Both casts assume a ServiceBinder owned by an AudioService.
        radio.audioService = 
            (AudioService)((ServiceBinder)service).getOwner();
        radio.serviceConnected = true;

        radio.updateNowPlaying();

        if ((radio.audioService != null) && 
                radio.isServicePlayingPlaylist() &&
                (radio.audioService.getState() == PlaybackState.Paused))
        {
            radio.startProgressTicker();
        }
        
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
            {
                if (radio.playlist.matches(servicePlaylist))
                {
                    // The screen switches to the service's own Playlist instance, and the adapter
                    // is handed that same one.
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.mediaType);
                    final PlaylistAdapter adapter = 
                        (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayerType(radio.mediaType);
            }

            // needsSync is only acted on when both a playlist and a service exist.
            if (radio.needsSync)
            {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // audioService keeps its last value; only this flag records that the service is gone.
        radio.serviceConnected = false;
    }
}
