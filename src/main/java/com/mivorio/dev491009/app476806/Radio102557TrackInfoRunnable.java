package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the item's title and art. Every other field is blanked.
 */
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
        Radio102557.dismissTrackInfoProgress(this.radio);
        Radio102557.refreshTrackInfoDialog(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoArt = this.item.getArt();
        Radio102557.loadTrackInfoArt(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
