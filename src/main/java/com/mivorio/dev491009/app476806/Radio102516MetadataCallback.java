package com.mivorio.dev491009.app476806;

/**
 * On receiving track info for the item, removes dialog 3 and clears the pending request. It then
 * fills the host's track-info fields, resets the scroll offset and shows dialog 2.
 */
final class Radio102516MetadataCallback implements TrackInfoListener3 {
	final Radio102516 radio;
	final AudioItem item;

	Radio102516MetadataCallback(Radio102516 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingItem = null;

		radio.trackInfoTitle = item.getTitle();
		// Null info still shows the dialog, with artist, album and year set to empty strings
		// rather than left stale.
		if(info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();

		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
