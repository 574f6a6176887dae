/*
 * Handles the result of a track info lookup for one item. It removes LOADING_TRACK_DIALOG, clears
 * the pending item and loader, and fills the track info fields from info, using blank strings when
 * info is null. It adds the item's title and description, resets scrollY and shows
 * TRACK_INFO_DIALOG.
 */
package com.mivorio.dev491009.app476806;

final class Radio102531TrackInfoCallback implements TrackInfoListener3 {
    Radio102531TrackInfoCallback(Radio102531 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(Radio102531.LOADING_TRACK_DIALOG);
        radio.pendingTrackItem = null;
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
        // Each new result starts with its dialog scrolled to the top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(Radio102531.TRACK_INFO_DIALOG);
    }

    final Radio102531 radio;
    final AudioItem item;
}
