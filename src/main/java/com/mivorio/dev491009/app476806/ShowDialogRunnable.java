package com.mivorio.dev491009.app476806;

final class ShowDialogRunnable implements Runnable
{
	final Radio102503 radio;
	final AudioItem item;
	ShowDialogRunnable(Radio102503 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() 
	{
		radio.removeDialog(3);
		radio.pendingInfoItem = null;
		// The task is dropped before the fields are reset, unlike the listeners, which drop it afterwards.
		radio.trackInfoTask = null;
		
		radio.trackInfoTitle = item.getTitle();
		// Only title and description are shown; every other field is cleared.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
	
}
