/*
 * Turns a track-info result into the panel's info fields, removing dialog 3 and showing dialog 2.
 * A null info leaves artist, album and year empty. Title and description always come from the
 * item, the stream text is cleared, and infoScrollY, infoTask and pendingItem are reset.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoCallbackForRadio102559 implements TrackInfoListener3 {

	TrackInfoCallbackForRadio102559(Radio102559 panel, AudioItem item) {
		radio = panel;
		audioItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingItem = null;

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

		radio.infoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}

	final Radio102559 radio;
	final AudioItem audioItem;
}
