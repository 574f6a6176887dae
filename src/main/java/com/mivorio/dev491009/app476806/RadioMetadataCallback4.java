/*
 * Receives the result of a track-info lookup for one item. It fills the radio's track-info fields
 * from the result and the item, marks the info as showing, clears the running task and opens
 * dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RadioMetadataCallback4 implements TrackInfoListener3 {
	private final Radio102496 radio;
	private final AudioItem item;
	
	RadioMetadataCallback4(Radio102496 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 and the pending item are dropped first.
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		
		radio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings rather than null.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The dialog for a new item opens at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		
		radio.showDialog(2);
	}
}
