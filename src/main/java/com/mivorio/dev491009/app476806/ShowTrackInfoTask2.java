/*
 * Opens dialog 2 for one item without looked-up details. It removes dialog 3, clears the pending
 * item and task, and fills the title and description from the item with the other fields blank and
 * the scroll at the top.
 */
package com.mivorio.dev491009.app476806;

final class ShowTrackInfoTask2 implements Runnable {
	
	private final Radio102496 radio;
	private final AudioItem item;
	
	ShowTrackInfoTask2(final Radio102496 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTask = null;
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
