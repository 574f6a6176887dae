/*
 * Receives a track-info lookup result for one AudioItem, removes dialog id 3, fills the activity's
 * trackInfo fields from the result and the item, and shows dialog id 2.
 */
package com.mivorio.dev491009.app476806;

final class Radio102505TrackInfoCallback implements TrackInfoListener3 {
    final Radio102505 radio;
    final AudioItem item;

    Radio102505TrackInfoCallback(Radio102505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year as empty strings.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.trackInfoShowing = true;
        // Clearing infoTask means a later TaskCancelListener cancel finds no task and does
        // nothing.
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
