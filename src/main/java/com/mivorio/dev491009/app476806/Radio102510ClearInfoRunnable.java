/*
 * Shows dialog 2 with only the item's own title and description, after removing dialog 3 and
 * clearing the task and pending-item references. Artist, album, year and stream text are blanked
 * so that values from an earlier lookup do not appear, and the scroll position resets to the top.
 */
package com.mivorio.dev491009.app476806;

final class Radio102510ClearInfoRunnable implements Runnable {
    final Radio102510 radio;
    final AudioItem item;

    Radio102510ClearInfoRunnable(Radio102510 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        return;
    }
}
