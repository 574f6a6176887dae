package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding callback that stores the audio service and lines up its playlist with this activity's.
 */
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
		radio.audioService = (AudioService)((ServiceBinder)binder).getOwner();
		radio.serviceBound = true;
		Radio102515.access$3700();
		radio.updateNowPlaying();
		if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			Radio102515.access$6300(radio);
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes this activity's playlist.
			if(serviceList == null || serviceList.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setListOption(Radio102515.access$4400());
			} else
			if(radio.playlist.sameContentAs(serviceList))
			{
				radio.playlist = serviceList;
				radio.audioService.updatePlaylist();
				radio.audioService.setListOption(Radio102515.access$4400());
				Radio102515.access$4400();
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(serviceList);
			}
			Radio102515.access$4400();
			if(radio.listRestorePending)
			{
				Radio102515.access$6900(radio);
				Radio102515.access$7000(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName cname)
	{
		// Only the flag is cleared. audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
