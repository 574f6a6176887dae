/*
 * Opens dialog 2 for one item with only its title and description filled in, blanking artist,
 * album, year and stream status, after removing dialog 3.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoRunnable102564 implements Runnable {
	final Radio102564 radio;
	final AudioItem item;

	TrackInfoRunnable102564(final Radio102564 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Remove the dialog
		radio.removeDialog(3);

		radio.pendingTrackInfoItem = null;

		// Cleared first, so a cancel listener has no finished task to cancel.
		radio.trackInfoTask = null;

		// Show the track info
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Zero opens the text at the top.
		radio.scrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
