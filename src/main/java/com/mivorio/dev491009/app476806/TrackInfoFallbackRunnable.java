/*
 * Shows dialog 2 with only the item's title and description: it removes dialog 3, clears the
 * pending item and loader, blanks artist, album, year and shoutcast text, and resets the scroll
 * offset to 0.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoFallbackRunnable implements Runnable {

	final Radio102518 radio;
	final AudioItem item;

	TrackInfoFallbackRunnable(Radio102518 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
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
