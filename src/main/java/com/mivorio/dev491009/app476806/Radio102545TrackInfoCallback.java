/*
 * Shows the result of a track-info lookup for an AudioItem. After it removes dialog 3 and clears
 * the pending item, the title and description come from the item. Artist, album and year come from
 * the result, or are empty strings when the result is null. It then resets the scroll position,
 * sets showingTrackInfo, clears the task reference and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class Radio102545TrackInfoCallback implements TrackInfoListener3 {
    final Radio102545 radio;
    final AudioItem audioItem;

    Radio102545TrackInfoCallback(Radio102545 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.radio.removeDialog(3);
        Radio102545.clearPendingTrackItem(this.radio);
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        Radio102545.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio102545.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
