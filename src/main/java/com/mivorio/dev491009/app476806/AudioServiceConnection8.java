/*
 * Links the Radio102515 screen to the audio service. On connect it stores the service, marks it
 * bound, refreshes the time and now-playing display, and reconciles the screen's playlist with the
 * service's playlist.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection
{

	final Radio102515 radio;

	AudioServiceConnection8(Radio102515 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName cname, IBinder binder)
	{
		// The binder is cast to ServiceBinder, so this connection only works with a service that
		// returns that binder type.
		radio.audioService = (AudioService)((ServiceBinder)binder).getOwner();
		radio.serviceBound = true;
		Radio102515.showsTime();
		radio.updateNowPlaying();
		if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			Radio102515.startBlinking(radio);
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			// If the service has no playlist, it takes the screen's. If the service's playlist
			// matches, the screen adopts the service's object and the adapter shows it. A
			// different non-empty service playlist is left alone.
			if(serviceList == null || serviceList.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.streamType);
			} else
			if(radio.playlist.matches(serviceList))
			{
				radio.playlist = serviceList;
				radio.audioService.refresh();
				radio.audioService.setPlayerType(radio.streamType);
				Radio102515.supportsCaching();
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(serviceList);
			}
			Radio102515.supportsCaching();
			// A pending list restore is carried out only here, once the service is known.
			if(radio.listRestorePending)
			{
				Radio102515.showPlaylist(radio, radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName cname)
	{
		// Only the flag is cleared; the audioService reference is kept.
		radio.serviceBound = false;
	}
}
