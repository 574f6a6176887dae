/*
 * Takes tag info for one item, fills the activity's track info fields, and replaces dialog 3 with
 * dialog 2. Title and description always come from the item itself. A null result leaves artist,
 * album and year blank.
 */
package com.mivorio.dev491009.app476806;

final class AltRadioTrackInfoCallback implements TrackInfoListener3 {
    final Radio102555 radio;
    final AudioItem item;

    AltRadioTrackInfoCallback(final Radio102555 a, final AudioItem audioItem) {
        super();
        this.radio = a;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The status block is only built from stream metadata, so here it is blanked, and the
        // scroll offset goes back to the top.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
