/*
 * Shows dialog 2 from the item alone. It first removes dialog 3 and drops the pending track and
 * load task, then sets the title and description from the item, blanks the other fields and resets
 * the scroll to the top.
 */
package com.mivorio.dev491009.app476806;

final class ShowTrackInfoTaskAlt implements Runnable {
	
	private final Radio102497 radio;
	private final AudioItem item;
	
	ShowTrackInfoTaskAlt(final Radio102497 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrack = null;
		radio.infoLoadTask = null;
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
