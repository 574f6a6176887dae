/*
 * Ends in the same state as the tag callback given no tags. Artist, album, year and shoutcast text
 * are empty, the scroll offset is 0 and showingTrackInfo is true. The pending item and task are
 * cleared. Dialog 3 then gives way to dialog 2.
 */
package com.mivorio.dev491009.app476806;

/**
 * Posted when an asset could not be opened: shows the track info dialog (2) with the item's
 * own title and description only.
 */
final class Radio102546TrackInfoErrorRunnable implements Runnable {
	final Radio102546 radio;
	final AudioItem item;

	Radio102546TrackInfoErrorRunnable(Radio102546 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.pendingLoadTask = null;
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
