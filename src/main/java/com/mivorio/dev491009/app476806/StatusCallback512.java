/*
 * Receives track information for one item and fills the Radio102512 screen's track-info fields
 * before showing dialog 2. Title and URI come from the item, and artist, album and year from the
 * info. Stream text is always blank.
 */
package com.mivorio.dev491009.app476806;

final class StatusCallback512 implements TrackInfoListener3 {
    final AudioItem item;
    final Radio102512 radio;

    StatusCallback512(Radio102512 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null info blanks artist, album and year instead of failing.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // The task is cleared just before the dialog opens.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
