package com.mivorio.dev491009.app476806;

final class ShowItemInfoRunnable implements Runnable {
    final Radio102568 radio;
    final AudioItem item;

    ShowItemInfoRunnable(Radio102568 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with only the item title and art, and no tags or stream data. Unlike the
     * callbacks, this prepares the dialog before filling the fields.
     */
    public final void run() {
        this.radio.removeDialog(3);
        Radio102568.clearTrackInfo(this.radio);
        Radio102568.prepareTrackInfoDialog(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoArtUrl = this.item.getArtUrl();
        Radio102568.fillTrackInfoDialog(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
