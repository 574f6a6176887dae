/*
 * Clears dialog 3, the pending item and the task reference, then shows dialog 2 with title and
 * description taken from the item itself. Artist, album, year and shoutcast are set to empty
 * strings, and the scroll position goes back to the top.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the track info dialog with only the item's own title and comment.
 */
final class Radio102551TrackFallback implements Runnable {

    final Radio102551 radio;
    final AudioItem item;

    Radio102551TrackFallback(Radio102551 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // No metadata is consulted here, so the dialog shows only what the item holds.
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTask = null;

        this.radio.trackTitle = this.item.getTitle();
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();

        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
