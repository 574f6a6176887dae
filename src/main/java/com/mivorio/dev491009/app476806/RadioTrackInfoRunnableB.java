/*
 * Opens dialog 2 for an item of a Radio102524 screen with no fetched info. It removes dialog 3,
 * clears loadTask and pendingItem, and empties every info field except the title and description
 * taken from the item.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackInfoRunnableB implements Runnable {
    final Radio102524 radio;
    final AudioItem item;

    RadioTrackInfoRunnableB(Radio102524 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.loadTask = null;
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
