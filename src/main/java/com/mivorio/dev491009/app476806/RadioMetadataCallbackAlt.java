/*
 * Handles the track-info result for one item on a Radio102497 screen. It copies the fields into
 * the radio, clears the load task and pending track, and opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RadioMetadataCallbackAlt implements TrackInfoListener3 {
	private final Radio102497 radio;
	private final AudioItem item;
	
	RadioMetadataCallbackAlt(Radio102497 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingTrack = null;
		
		radio.trackInfoTitle = item.getTitle();
		// With no result, artist, album and year become empty strings.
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
		// A new item starts scrolled to the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoLoadTask = null;
		
		radio.showDialog(2);
	}
}
