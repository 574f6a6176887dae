/*
 * Opens Radio102495's info dialog with only the item's title and description; artist, album, year
 * and status are blanked. Clears the pending item and task, closes dialog 3, then shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoRunnable3
implements Runnable {
    final Radio102495 radio;
    final AudioItem item;

    TrackInfoRunnable3(Radio102495 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTask = null;
        this.radio.infoTitle = this.item.getTitle();
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoYear = "";
        this.radio.infoStatus = "";
        this.radio.infoDescription = this.item.getDescription();
        this.radio.infoScrollY = 0;
        this.radio.infoDialogShowing = true;
        this.radio.showDialog(2);
    }
}
