/*
 * Shows Radio102511's dialog 2 with only the item's title and description, after removing dialog 3
 * and dropping the task and infoItem. Artist, album, year and stream text are emptied so an
 * earlier lookup's values do not show, and the scroll starts at the top.
 */
package com.mivorio.dev491009.app476806;

final class Radio102511ClearInfoRunnable implements Runnable {
    final Radio102511 radio;
    final AudioItem item;

    Radio102511ClearInfoRunnable(Radio102511 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.infoItem = null;
        this.radio.infoTitle = this.item.getTitle();
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoYear = "";
        this.radio.infoShoutcast = "";
        this.radio.infoDescription = this.item.getDescription();
        this.radio.infoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        return;
    }
}
