package com.mivorio.dev491009.app476806;

/**
 * Fills the track-info fields from a track lookup, then shows dialog 2. A null result blanks
 * artist, album and year.
 */
final class Radio102557TrackInfoListener implements TrackInfoListener3 {
    final AudioItem item;
    final Radio102557 radio;
    Radio102557TrackInfoListener(Radio102557 rio, AudioItem newItem) {
        this.radio = rio;
        this.item = newItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio102557.dismissTrackInfoProgress(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // A track lookup has no stream stats, so that text is always cleared.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoArt = this.item.getArt();
        Radio102557.loadTrackInfoArt(this.radio);
        // The flag is set before the refresh and before showDialog(2).
        this.radio.showingTrackInfo = true;
        Radio102557.refreshTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
    }
}
