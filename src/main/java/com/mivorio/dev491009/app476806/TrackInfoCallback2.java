/*
 * Handles one item's track info result. It removes dialog 3 and shows dialog 2 with the item's
 * title and description plus artist, album and year from the result.
 */
package com.mivorio.dev491009.app476806;

/**
 * Callback for track info loading results
 */
final class TrackInfoCallback2 implements TrackInfoListener3 {
    private final Radio102549 radio;
    private final AudioItem item;

    TrackInfoCallback2(Radio102549 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        
        radio.trackInfoItem = null;
        
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of skipping the dialog.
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
        // The task is cleared before showing, so a later cancel finds no pending lookup.
        radio.trackInfoLoadTask = null;
        radio.showDialog(2);
    }
}
