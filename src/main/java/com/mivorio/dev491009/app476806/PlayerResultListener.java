/*
 * Receives track info for one item, removes loading dialog 3 and fills the radio's fields from it.
 * The title and description always come from the item. Artist, album and year come from the info,
 * and are blanked when it is null. It then marks track info showing, drops the task and opens
 * dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class PlayerResultListener implements TrackInfoListener3
{
	final Radio102503 radio;
	final AudioItem item;
	PlayerResultListener(Radio102503 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) 
	{	// The task is complete so remove the 'loading' dialog
		radio.removeDialog(3);
		radio.pendingInfoItem = null;
		
		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();

			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// Shoutcast text is always cleared because this path carries no stream metadata.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		
		radio.trackInfoTask = null;
		
		radio.showDialog(2);
	}
	
}
