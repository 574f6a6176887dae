package com.mivorio.dev491009.app476806;

/**
 * Shows the track info dialog with only the item's title and image. Every other field is blanked.
 */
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
        // Dialog 3 is removed before dialog 2 is shown, as on the other paths.
        this.radio.removeDialog(3);
        Radio102511.hideTrackInfoProgress(this.radio);
        Radio102511.prepareTrackInfoDialog(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getArtUrl();
        Radio102511.refreshTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        return;
    }
}
