/*
 * Ends a failed item lookup on Radio102571 by clearing its lookup state and opening dialog 2 with
 * blank tag fields.
 */
package com.mivorio.dev491009.app476806;

/**
 * Posted when an asset could not be opened: shows dialog 2 with the item's own title and
 * description only.
 */
final class ItemErrorRunnable102571 implements Runnable {
	final Radio102571 radio;
	final AudioItem item;

	ItemErrorRunnable102571(final Radio102571 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// The pending item and the task are dropped first, so no lookup stays marked as running.
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;

		radio.trackInfoTitle = item.getTitle();
		// Artist, album, year and shoutcast are blanked so that nothing from an earlier track
		// shows.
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
