/*
 * Shows dialog 2 for an item using only its title and description, with artist, album, year and
 * shoutcast blanked. It first removes dialog 3 and clears the pending lookup, which matches the
 * track info callback's handling of null info.
 */
package com.mivorio.dev491009.app476806;

final class Radio102530TrackLoadTask implements Runnable {
    Radio102530TrackLoadTask(Radio102530 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio102530 radio;
    final AudioItem item;
}
