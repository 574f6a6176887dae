package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the item's title and description; all other fields are blank.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Radio102498 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(final Radio102498 radio, final AudioItem item){
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio102498.clearTrackInfo(radio);
        // Here the view is refreshed before the fields are filled.
        Radio102498.refreshTrackInfoView(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio102498.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
