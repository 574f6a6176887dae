/*
 * Falls back to an info dialog built only from the playlist item. The progress dialog and the
 * pending lookup state are cleared, the tag and status fields blanked and the scroll reset before
 * dialog 2 opens.
 */
package com.mivorio.dev491009.app476806;

/**
 * Posted when an asset could not be opened: shows the track info dialog (2) with the item's
 * own title and description only.
 */
final class Radio102539TrackInfoErrorNotifier implements Runnable {
	final Radio102539 radio;
	final AudioItem item;

	Radio102539TrackInfoErrorNotifier(Radio102539 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		// Reset so the new dialog opens at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
