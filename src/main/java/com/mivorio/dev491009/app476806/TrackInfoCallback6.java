/*
 * Receives looked-up track info for an item and fills the track-info fields of a Radio102518, then
 * shows dialog 2. It removes dialog 3 and clears the pending item first, leaves the shoutcast text
 * empty and resets the scroll offset.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoCallback6 implements TrackInfoListener3 {

	final Radio102518 radio;
	final AudioItem item;

	TrackInfoCallback6(Radio102518 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info blanks artist, album and year so no values from an earlier track remain.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The loader is cleared before the dialog opens, so a later cancel through
		// TaskCancelListener5 finds nothing to cancel.
		radio.trackInfoLoader = null;
		radio.showDialog(2);
	}

}
