/*
 * Turns a track-info result into the panel's info fields and shows dialog 2 after removing dialog
 * 3. A null info leaves artist, album and year empty. Title and description always come from the
 * item, the stream block is cleared, and the scroll offset, pending task and item are reset.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoCallback3 implements TrackInfoListener3 {

	TrackInfoCallback3(Radio102558 panel, AudioItem item) {
		radio = panel;
		audioItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;

		radio.trackInfoTitle = audioItem.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = audioItem.getDescription();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;
		radio.showDialog(2);
	}

	final Radio102558 radio;
	final AudioItem audioItem;
}
