/*
 * Links the Radio102516 screen to the audio service. On connect it stores the service, refreshes
 * the progress display and reconciles the screen's playlist with the service's playlist.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionSecond implements ServiceConnection
{

	final Radio102516 radio;

	AudioServiceConnectionSecond(Radio102516 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName cname, IBinder binder)
	{
		radio.audioService = (AudioService)((ServiceBinder)binder).getOwner();
		radio.serviceConnected = true;
		radio.updateProgressDisplay();
		// The seek updater starts only when this screen's playlist is the one in the service and
		// the state is Paused.
		if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.seekUpdater.start();
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			// An empty or absent service playlist is replaced by the screen's. A matching one
			// replaces the screen's, so both hold the same object. A different non-empty one is
			// left unchanged.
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
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(serviceList);
			}
			// needsSync triggers a list refresh only after the service is attached.
			if(radio.needsSync)
			{
				radio.refreshList(radio.getListView());
				radio.updateProgressDisplay();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName cname)
	{
		radio.serviceConnected = false;
	}
}
