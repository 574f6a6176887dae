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
		radio.clearTrackInfoQueue();
		// Captured before the fields are reset, unlike the listeners, which capture afterwards.
		radio.captureDialogInfo();
		
		radio.trackInfoTitle = item.getTitle();
		// Only title and description are shown; every other field is cleared.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.setTrackInfoMessages();
		
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
	
}
