package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection
{
	final Radio102503 radio;
	PlayerServiceConnection4(Radio102503 radio)
	{
		this.radio = radio;
	}
	
	// These methods are called on the UI thread.
	@Override
	public final void onServiceConnected( ComponentName className, IBinder service ) 
	{
		// The binder must be the service's in-process ServiceBinder; any other binder type fails
		// the cast.
		radio.audioService = (AudioService) ( (ServiceBinder) service ).getOwner();
		radio.serviceConnected = true;
		
		radio.updateNowPlaying();
		
		// If this playlist is the one being played and it is paused then blink the time, as
		// the Paused broadcast does
		if ( (radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused) )
			radio.progressTimer.start();
		
		if ( (radio.audioPlaylist != null) && (radio.audioService != null) )
		{	// Get the playlist the player is using, if any
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			if ( (servicePlaylist != null) && servicePlaylist.size() != 0 )
			{
				// Same source: adopt the service's playlist instance, so the activity, service and
				// adapter share one object.
				if ( radio.audioPlaylist.matches(servicePlaylist) )
				{
					radio.audioPlaylist = servicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setPlayerType(radio.playbackType);
					
					// Connect the existing adapter to the new playlist; eliminating the need to recreate it 
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.setPlaylist(servicePlaylist);
				}
			}
			else
			{
				// The service has no playlist or an empty one, so it is given this one. A
				// non-empty playlist from another source is left in place.
				radio.audioService.setPlaylist( radio.audioPlaylist );
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.playbackType);
			}
			
			// The list is rebuilt only when flagged, and only after the playlist choice above.
			if (radio.needsListRefresh)
			{
				radio.refreshList(radio.getListView());
				radio.updateNowPlaying();
			}
		}
		
	}	// End of onServiceConnected(ComponentName, IBinder)
	
	@Override
	public final void onServiceDisconnected( ComponentName className )
	{
		radio.serviceConnected = false;
	}
	
}
