/*
 * Shows dialog 2 for an item of a Radio102523 screen without fetched track info. It removes dialog
 * 3, clears the loader and pending item, and empties artist, album, year and shoutcast text, so
 * only the title and description come from the item.
 */
package com.mivorio.dev491009.app476806;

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
        radio.pendingTrackItem = null;
        radio.trackInfoLoader = null;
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
