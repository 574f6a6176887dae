package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the item's title and description, and with the other track-info fields
 * blanked. Before that it removes dialog 3, clears the pending item and loader, and resets the
 * scroll offset.
 */
final class Radio102517TrackResetTask implements Runnable {
	final Radio102517 radio;
	final AudioItem item;

	Radio102517TrackResetTask(Radio102517 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoLoader = null;
		radio.trackInfoTitle = item.getTitle();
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
