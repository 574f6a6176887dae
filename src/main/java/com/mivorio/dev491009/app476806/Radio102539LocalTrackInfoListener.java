/*
 * Writes tag data read from a local asset or file into the activity's track info fields and opens
 * the info dialog. The shoutcast status is always left empty here. pendingTrackInfoItem and
 * trackInfoTask are cleared, marking the lookup as done.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills the track info fields from the tags of an asset or a file (AssetInfoTask, FileInfoTask)
 * and replaces the progress dialog (3) with the track info dialog (2).
 */
final class Radio102539LocalTrackInfoListener implements TrackInfoListener3 {
	final Radio102539 radio;
	final AudioItem item;

	Radio102539LocalTrackInfoListener(Radio102539 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		// The title always comes from the playlist item, never from the tags.
		radio.trackTitle = item.getTitle();
		// Without tags the fields are blanked, so no earlier track's values remain.
		if (trackInfo != null) {
			radio.trackArtist = trackInfo.getArtist();
			radio.trackAlbum = trackInfo.getAlbum();
			radio.trackYear = trackInfo.getYear();
		} else {
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		// Reset so the scroll restorer puts the new dialog at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
