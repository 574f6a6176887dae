/*
 * Shows dialog 2 for an item using only the item's own data. It removes dialog 3 and clears the
 * pending item and task. It fills the title and description, blanks artist, album, year and stream
 * text, resets scrollY and sets showingTrackInfo before showDialog.
 */
package com.mivorio.dev491009.app476806;

final class Radio102557TrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio102557 radio;
    Radio102557TrackInfoRunnable(Radio102557 rio, AudioItem newItem) {
        this.radio = rio;
        this.item = newItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.downloadTask = null;
        this.radio.trackTitle = this.item.getTitle();
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        this.radio.scrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
