/*
 * Shows the track-info dialog using only data the AudioItem itself holds. It removes dialog 3,
 * clears the pending item and the task, and takes the title and description from the item. It
 * blanks artist, album, year and shoutcast text, resets the scroll position, sets showingTrackInfo
 * and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class Radio102545PlaceholderInfoRunnable implements Runnable {
    final Radio102545 radio;
    final AudioItem audioItem;

    Radio102545PlaceholderInfoRunnable(Radio102545 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio102545.clearPendingTrackItem(this.radio);
        Radio102545.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        Radio102545.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
