/*
 * Called with the tags read for one list item. It copies them, with the item's title and
 * description, into the track-info fields of the Radio102546 screen, then replaces the progress
 * dialog with the track-info dialog. The item is fixed at construction, so each callback serves
 * one lookup.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills the track info fields from the tags of an asset or a file (AssetInfoTask, FileInfoTask)
 * and replaces the progress dialog (3) with the track info dialog (2).
 */
final class Radio102546TrackInfoCallback implements TrackInfoListener3 {
	final Radio102546 radio;
	final AudioItem item;

	Radio102546TrackInfoCallback(Radio102546 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// Without tags the fields are blanked, so no earlier track's values remain.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// Cleared once the result is in. After this, the progress cancel listener finds no task to
		// cancel.
		radio.pendingLoadTask = null;
		radio.showDialog(2);
	}
}
