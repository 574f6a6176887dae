package com.mivorio.dev491009.app476806;

/**
 * Fills the track info dialog from looked-up tag data. A null result leaves artist, album and year
 * blank.
 */
final class Radio102511InfoCallback implements TrackInfoListener3 {
    final Radio102511 radio;
    final AudioItem item;

    Radio102511InfoCallback(Radio102511 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio102511.hideTrackInfoProgress(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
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

        // Cleared so stream statistics from an earlier lookup do not show alongside tag data.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getArtUrl();
        Radio102511.refreshTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        Radio102511.prepareTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
        return;
    }
}
