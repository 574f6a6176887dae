/*
 * Shows dialog id 2 for an item without any lookup result: removes dialog id 3 and clears the
 * pending task fields.
 */
package com.mivorio.dev491009.app476806;

final class Radio102505TrackInfoRunnable implements Runnable {
    final Radio102505 radio;
    final AudioItem item;

    Radio102505TrackInfoRunnable(Radio102505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Only the item's title and description are shown; every other track-info field is set
        // empty.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Offset 0 makes the scroll runnable show the text from the top.
        radio.trackInfoScrollY = 0;
        radio.trackInfoShowing = true;
        radio.showDialog(2);
    }
}
