package com.mivorio.dev491009.app476806;

/**
 * On receiving track info for the item, removes dialog 3 and clears the pending item. It fills the
 * host's track-info fields from the result, resets the scroll offset, clears the loader and shows
 * dialog 2.
 */
final class Radio102517MetadataCallbackAlt implements TrackInfoListener3 {
	final Radio102517 host;
	final AudioItem item;
	
	Radio102517MetadataCallbackAlt(final Radio102517 host, final AudioItem item) {
		this.host = host;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Clear the spinner
		host.removeDialog(3);
		host.trackInfoItem = null;
		
		host.trackInfoTitle = this.item.getTitle();
		// Null info still shows the dialog, with artist, album and year set to empty strings.
		if(info != null) {
			host.trackInfoArtist = info.getArtist();
			host.trackInfoAlbum = info.getAlbum();
			host.trackInfoYear = info.getYear();
			
		}
		else {
			host.trackInfoArtist = "";
			host.trackInfoAlbum = "";
			host.trackInfoYear = "";
		}
		
		host.trackInfoShoutcast = "";
		host.trackInfoDescription = this.item.getDescription();
		
		host.trackInfoScrollY = 0;
		host.showingTrackInfo = true;
		host.trackInfoLoader = null;
		host.showDialog(2);
	}
}
