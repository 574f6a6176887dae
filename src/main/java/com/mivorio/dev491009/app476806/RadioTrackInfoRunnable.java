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
        Radio102501.stopTrackInfoLoading(radio);
        // Here the dialog is prepared before the fields are set, unlike the callbacks, which
        // prepare it after updateTrackInfoViews.
        Radio102501.prepareTrackInfoDialog(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoType = item.getType();
        Radio102501.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
