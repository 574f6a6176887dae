/*
 * Shows dialog 2 for an item with no looked-up data. It removes dialog 3, clears pendingItem and
 * infoTask, takes title and description from the item, blanks artist, album, year and stream text,
 * and resets infoScrollY.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoRunnableForRadio102559 implements Runnable {

	TrackInfoRunnableForRadio102559(Radio102559 panel, AudioItem item) {
		radio = panel;
		audioItem = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.infoTask = null;

		radio.trackInfoTitle = audioItem.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = audioItem.getDescription();

		radio.infoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final Radio102559 radio;
	final AudioItem audioItem;
}
