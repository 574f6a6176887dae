package com.mivorio.dev491009.app476806;

final class TrackInfoRunnableForRadio102559 implements Runnable {

	TrackInfoRunnableForRadio102559(Radio102559 panel, AudioItem item) {
		radio = panel;
		audioItem = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio102559.clearTrackInfo(radio);
		Radio102559.resetTrackInfoView(radio);

		radio.trackInfoTitle = audioItem.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = audioItem.getUrl();

		Radio102559.refreshTrackInfo(radio);
		radio.infoVisible = true;
		radio.showDialog(2);
	}

	final Radio102559 radio;
	final AudioItem audioItem;
}
