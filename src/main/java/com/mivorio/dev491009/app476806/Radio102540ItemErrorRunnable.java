/*
 * Sets every track info field on Radio102540 exactly as a tag lookup without tags would, clearing
 * trackInfoItem and trackInfoTask and resetting the scroll, then opens dialog 2 at its top.
 */
package com.mivorio.dev491009.app476806;

/**
 * Posted when an asset could not be opened: shows the track info dialog (2) with the item's
 * own title and description only.
 */
final class Radio102540ItemErrorRunnable implements Runnable {
	final Radio102540 radio;
	final AudioItem item;

	Radio102540ItemErrorRunnable(Radio102540 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;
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
