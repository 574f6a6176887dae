package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the item's title and description, and with the other track-info fields
 * blanked. Before that it removes dialog 3, clears the pending item and task, and resets the
 * scroll offset.
 */
final class Radio102516TrackResetTask implements Runnable {
	final Radio102516 radio;
	final AudioItem item;

	Radio102516TrackResetTask(Radio102516 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.infoTask = null;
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
