/*
 * Shows Radio102568's track info dialog for an item without fetched tags. It closes dialog 3,
 * clears the pending item and task, sets the title and description from the item, and empties the
 * tag and stream fields. It then resets scrolling and opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class ShowItemInfoRunnable implements Runnable {
    final Radio102568 radio;
    final AudioItem item;

    ShowItemInfoRunnable(Radio102568 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Every tag field is blanked so nothing from a previous item shows up.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll resets to 0 so the dialog opens at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
