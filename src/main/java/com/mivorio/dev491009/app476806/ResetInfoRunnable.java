/*
 * Shows dialog 2 built from the item alone. It removes dialog 3, clears the pending item and
 * lookup task, takes the title and description from the item, blanks artist, album, year and
 * stream details, and resets the scroll to the top.
 */
package com.mivorio.dev491009.app476806;

/**
 * Runnable that shows the track info dialog with only the item's own details
 */
final class ResetInfoRunnable implements Runnable {
    private final Radio102549 radio;
    private final AudioItem item;

    ResetInfoRunnable(Radio102549 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoLoadTask = null;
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
