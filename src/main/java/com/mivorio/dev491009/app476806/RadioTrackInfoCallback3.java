/*
 * Fills the Radio102501 track-info fields from a lookup result. The title comes from the item, and
 * artist, album and year come from the result, or are blank for null. The status block is emptied
 * and the scroll set to 0, then the pending item is cleared and dialog 2 shown.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackInfoCallback3 implements TrackInfoListener3 {

    final Radio102501 radio;
    final AudioItem item;

    RadioTrackInfoCallback3(Radio102501 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
