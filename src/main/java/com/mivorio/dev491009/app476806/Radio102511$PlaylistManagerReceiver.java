/*
 * Applies the playlist manager's results to the radio activity. Loading and expansion replace the
 * activity's playlist and reset its repeat mode, reconcile it with the audio service, rebind the
 * list and refresh playback. A playlist that could not be loaded starts an expansion. An expansion
 * error only hides the refresh spinner. Every branch reads and writes the activity's fields
 * directly, and it reads the new playlist through the manager's static current-playlist slot
 * rather than from the intent.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102511$PlaylistManagerReceiver extends BroadcastReceiver{

	final Radio102511 radio;
	
	public Radio102511$PlaylistManagerReceiver(Radio102511 activity) {
		super();
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
        	// This is computed before the playlist field is replaced. It is true when a service
        	// exists and either has no playlist or has one matching the old playlist, and it
        	// decides whether the service gets the new list below.
        	boolean playing = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            // Repeat is forced OFF on every load, while shuffle is read from the playlist still in
            // the field, so that mode carries over to the loaded list.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // Update current track and other info from service if active:
            Playlist list = Radio102511_PlaylistManager.getCurrentPlaylist();
            if (list != null)
            {
                radio.playlist = list;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Syncing first moves the new list's current index to the track the service is
                // playing, and only then is the list bound and saved.
                radio.syncServicePlaylist(radio.playlist);
                radio.bindList(radio.getListView());

                radio.savePlaylist();

                // Do this after updating track info:
                if (playing)
                {
                	radio.audioService.setPlaylist(radio.playlist);
                	radio.audioService.refresh();
                }

                radio.refreshPlaybackUi();

                if (radio.audioService != null && radio.isPlayingThisPlaylist())
                {
                	// refreshPlaybackUi never stops the ticker, so a paused service has it stopped
                	// here.
                	if (radio.audioService.getState() == PlaybackState.Paused)
                	{
                		radio.stopProgressTicker();
                	}
                }
            }
        }
        else if ("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        { // Start expanding the playlist:
        	radio.expandPlaylist();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean playing = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // Update current track and other info from service if active:
            Playlist list = Radio102511_PlaylistManager.getCurrentPlaylist();

            if (list != null)
            {
                radio.playlist = list;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);
                radio.bindList(radio.getListView());

                // Do this after updating track info:
                if (playing)
                {
                	radio.audioService.setPlaylist(radio.playlist);
                	radio.audioService.refresh();
                }
            }

            // The spinner is hidden even when the manager supplied no playlist; the load branch
            // leaves it alone.
            radio.hideRefreshIndicator();
        }
        else if ("com.mivorio.dev491009.app476806.Radio102511.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                // Only ERROR_EXPANDING hides the spinner and other statuses are ignored; a status
                // name outside the enum makes valueOf throw.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status)
                {
                    case ERROR_EXPANDING:
                    {
                        radio.hideRefreshIndicator();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
	}

}
