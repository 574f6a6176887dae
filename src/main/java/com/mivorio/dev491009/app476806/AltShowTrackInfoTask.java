/*
 * Shows dialog 2 for one item with only its title and description filled and every other track
 * info field blank. Before that it removes dialog 3 and clears the pending item and trackInfoTask.
 * It sets the same fields the metadata and tag callbacks set, but without any looked-up data.
 */
package com.mivorio.dev491009.app476806;

final class AltShowTrackInfoTask implements Runnable {
    final Radio102555 radio;
    final AudioItem item;

    AltShowTrackInfoTask(final Radio102555 a, final AudioItem audioItem) {
        super();
        this.radio = a;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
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
