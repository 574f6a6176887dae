/*
 * Shows dialog 2 with only the item's title and description, after removing dialog 3 and clearing
 * the pending item and track-info task. Artist, album, year and stream text are blanked, and the
 * scroll position is reset.
 */
package com.mivorio.dev491009.app476806;

final class ResetDisplayRunnable implements Runnable {
    final Radio102521 radio;
    final AudioItem item;

    ResetDisplayRunnable(Radio102521 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio102521.clearGettingItem(radio);
        Radio102521.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio102521.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
