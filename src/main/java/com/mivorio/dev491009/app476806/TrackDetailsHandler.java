/*
 * Copies fetched track details for one item into the Radio102498 track-info fields and shows
 * dialog id 2, after removing dialog id 3 and clearing trackInfoItem and infoTask. A null
 * trackInfo blanks artist, album and year; the status block is always empty.
 */
package com.mivorio.dev491009.app476806;

final class TrackDetailsHandler implements TrackInfoListener3 {

    final Radio102498 radio;
    final AudioItem item;

    TrackDetailsHandler(final Radio102498 radio, final AudioItem item){
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();

        if ( trackInfo != null ) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
