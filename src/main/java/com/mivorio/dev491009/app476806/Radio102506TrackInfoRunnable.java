/*
 * Shows dialog id 2 for an item without any lookup result: removes dialog id 3 and clears the
 * pending item and task.
 */
package com.mivorio.dev491009.app476806;

final class Radio102506TrackInfoRunnable implements Runnable {
    final Radio102506 radio;
    final AudioItem item;

    Radio102506TrackInfoRunnable(Radio102506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio102506.clearTrackInfoItem(radio);
        Radio102506.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // Only the item's title and description are shown; every other track-info field is set
        // empty.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resetting the offset makes the scroll runnable show the text from the top.
        Radio102506.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
