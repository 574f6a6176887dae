/*
 * Fills the track-info fields of Radio102521 from a track-info result and opens dialog 2. It
 * removes dialog 3 and clears the pending item first, and clears the task last. The title and
 * description always come from the item, while the stream text is always blanked.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoCallback7 implements TrackInfoListener3 {
    final Radio102521 radio;
    final AudioItem item;

    TrackInfoCallback7(Radio102521 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio102521.clearGettingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year instead of failing.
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
        Radio102521.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio102521.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
