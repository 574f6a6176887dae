/*
 * Clears dialog 3, the pending item and the task reference, then shows dialog 2 with only the
 * item's title and description. Artist, album, year and shoutcast become empty strings, and the
 * scroll position resets to the top.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the track info dialog with only the item's own title and comment.
 */
final class Radio102552TrackFallback implements Runnable {

    final Radio102552 radio;
    final AudioItem item;

    Radio102552TrackFallback(Radio102552 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Nothing from metadata is used, so this gives the same dialog whatever the load produced.
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTask = null;

        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackComment = this.item.getDescription();

        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
