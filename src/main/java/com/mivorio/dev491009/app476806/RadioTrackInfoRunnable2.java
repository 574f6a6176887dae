package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the item's title and detail. Artist, album, year and stream text stay
 * empty.
 */
final class RadioTrackInfoRunnable2 implements Runnable {
    final Radio102523 radio;
    final AudioItem item;

    RadioTrackInfoRunnable2(Radio102523 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio102523.clearTrackInfo(radio);
        // Here refreshTrackInfo runs before the fields are assigned, not after as in the listener.
        Radio102523.refreshTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetail = item.getDetail();
        Radio102523.fillTrackInfoFields(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
