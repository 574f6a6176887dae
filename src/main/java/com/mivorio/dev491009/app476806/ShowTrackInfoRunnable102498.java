/*
 * Opens Radio102498's track info dialog for an item without tags. It closes dialog 3, clears the
 * pending item and task, and then fills the dialog's fields from the item's title and description
 * only.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the item's title and description; all other fields are blank.
 */
final class ShowTrackInfoRunnable102498 implements Runnable {
    final Radio102498 radio;
    final AudioItem item;

    ShowTrackInfoRunnable102498(final Radio102498 radio, final AudioItem item){
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Here the task is dropped before the fields are filled.
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // Resetting the scroll makes the dialog open at its top. showingTrackInfo is set before
        // showDialog is called.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
