package com.mivorio.dev491009.app476806;

final class ShowTrackInfoRunnable implements Runnable {
	final Radio102538 screen;
	final AudioItem item;
	ShowTrackInfoRunnable(Radio102538 activity, AudioItem audioItem) {
		screen = activity;
		item = audioItem;
	}
	/**
	 * Shows dialog 2 with only the item's title and description; all tag and stream fields are
	 * blank.
	 */
	@Override public final void run() {
		screen.removeDialog(3);
		Radio102538.clearPendingTrackInfo(screen);
		Radio102538.resetTrackInfoState(screen);
		screen.trackInfoTitle = item.getTitle();
		screen.trackInfoArtist = "";
		screen.trackInfoAlbum = "";
		screen.trackInfoYear = "";
		screen.trackInfoShoutcast = "";
		screen.trackInfoExtra = item.getDescription();
		Radio102538.updateTrackInfoFields(screen);
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
}
