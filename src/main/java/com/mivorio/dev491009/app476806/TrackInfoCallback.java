/*
 * Receives track info for an item and fills the screen's artist, album and year from it, then
 * shows dialog 2 with the item's title and description after removing dialog 3.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoCallback implements TrackInfoListener3 {
	final Radio102538 screen;
	final AudioItem item;
	TrackInfoCallback(Radio102538 activity, AudioItem audioItem) {
		screen = activity;
		item = audioItem;
	}
	@Override public final void onTrackInfo(TrackInfo trackInfo) {
		screen.removeDialog(3);
		screen.pendingInfoItem = null;
		screen.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, just with empty artist, album and year.
		if (trackInfo != null) {
			screen.trackInfoArtist = trackInfo.getArtist();
			screen.trackInfoAlbum = trackInfo.getAlbum();
			screen.trackInfoYear = trackInfo.getYear();
		} else {
			screen.trackInfoArtist = "";
			screen.trackInfoAlbum = "";
			screen.trackInfoYear = "";
		}
		screen.trackInfoShoutcast = "";
		screen.trackInfoDescription = item.getDescription();
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.infoTask = null;
		screen.showDialog(2);
	}
}
