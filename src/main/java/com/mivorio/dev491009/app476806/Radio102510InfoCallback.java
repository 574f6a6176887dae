/*
 * Receives the result of a track-info lookup for one item and opens dialog 2 with it. Dialog 3 is
 * removed and the task reference is dropped first. The title and description always come from the
 * item, while artist, album and year come from the TrackInfo.
 */
package com.mivorio.dev491009.app476806;

final class Radio102510InfoCallback implements TrackInfoListener3 {
    final Radio102510 radio;
    final AudioItem item;

    Radio102510InfoCallback(Radio102510 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year rather than
        // values left from a previous lookup. The stream text is always cleared here.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        }
        else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
        return;
    }
}
