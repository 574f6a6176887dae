package com.mivorio.dev491009.app476806;

/**
 * Fallback that opens dialog 2 with only the item's title and type; every other field is blanked.
 */
final class RadioTrackInfoRunnable implements Runnable {

    final Radio102501 radio;
    final AudioItem item;

    RadioTrackInfoRunnable(Radio102501 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // Here the pending item is dropped before the fields are set, unlike the callbacks, which
        // drop it after the scroll position is reset.
        radio.pendingTrackItem = null;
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
