/*
 * Shows dialog 2 with info built only from the item's title and description, after removing dialog
 * 3 and clearing the pending item and task; artist, album, year and stream text are blank, and the
 * scroll is reset.
 */
package com.mivorio.dev491009.app476806;

final class ShowTrackInfoRunnable implements Runnable {
	final Radio102538 screen;
	final AudioItem item;
	ShowTrackInfoRunnable(Radio102538 activity, AudioItem audioItem) {
		screen = activity;
		item = audioItem;
	}
	@Override public final void run() {
		screen.removeDialog(3);
		screen.pendingInfoItem = null;
		screen.infoTask = null;
		screen.trackInfoTitle = item.getTitle();
		screen.trackInfoArtist = "";
		screen.trackInfoAlbum = "";
		screen.trackInfoYear = "";
		screen.trackInfoShoutcast = "";
		screen.trackInfoDescription = item.getDescription();
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
}
