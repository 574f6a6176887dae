/*
 * Receives track info for an item of a Radio102523 screen. It removes dialog 3, fills the screen's
 * trackInfo fields from the info and the item, and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackInfoListener implements TrackInfoListener3 {
    final Radio102523 radio;
    final AudioItem item;

    RadioTrackInfoListener(Radio102523 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings, while title and description
        // come from the item either way.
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
        // The scroll position goes back to the top, and the loader is cleared before dialog 2 is
        // shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
