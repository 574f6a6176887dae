/*
 * Handles a finished tag lookup for one AudioItem in Radio102568. It closes dialog 3, fills title,
 * artist, album and year, and clears the stream text. It then resets scrolling and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the loaded track tags in the track info dialog.
 */
final class TrackInfoCallback4 implements TrackInfoListener3 {
    final Radio102568 radio;
    final AudioItem item;

    TrackInfoCallback4(Radio102568 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    /**
     * A null trackInfo still opens the dialog, just with empty tags.
     */
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The stream status text is cleared because this path shows file tags only.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // trackInfoTask is cleared before the dialog opens, so a later cancel of dialog 3 finds no
        // task.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
