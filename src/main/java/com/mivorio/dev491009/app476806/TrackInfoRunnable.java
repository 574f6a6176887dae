/*
 * Shows dialog 2 for an item without any looked-up data. It removes dialog 3, clears the pending
 * item and task, takes title and description from the item, blanks the other fields and resets the
 * scroll offset.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoRunnable implements Runnable {

	TrackInfoRunnable(Radio102558 panel, AudioItem item) {
		radio = panel;
		audioItem = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.pendingTask = null;

		radio.trackInfoTitle = audioItem.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = audioItem.getDescription();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final Radio102558 radio;
	final AudioItem audioItem;
}
