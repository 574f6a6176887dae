/*
 * Copies the result of a tag lookup for an asset or file into Radio102571's track info fields,
 * then replaces the progress dialog with the info dialog.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows track info with artist, album and year from the tags of an asset or a file. A null
 * result leaves those fields blank.
 */
final class LocalInfoListener102571 implements TrackInfoListener3 {
	final Radio102571 radio;
	final AudioItem item;

	LocalInfoListener102571(final Radio102571 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		radio.removeDialog(3);
		// The pending item is cleared at once, since its lookup is over.
		radio.pendingTrackInfoItem = null;

		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Shoutcast is always blank, because a tag lookup carries no stream status.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		// trackInfoTask is cleared only after every field is set, just before showDialog(2).
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
