/*
 * Shows TRACK_INFO_DIALOG for an item using only its title and description, with artist, album,
 * year and shoutcast blanked. It first removes LOADING_TRACK_DIALOG and clears the pending lookup,
 * which matches the callback's handling of null info.
 */
package com.mivorio.dev491009.app476806;

final class Radio102531TrackLoadTask implements Runnable {
    Radio102531TrackLoadTask(Radio102531 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(Radio102531.LOADING_TRACK_DIALOG);
        radio.pendingTrackItem = null;
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio102531.TRACK_INFO_DIALOG);
    }

    final Radio102531 radio;
    final AudioItem item;
}
