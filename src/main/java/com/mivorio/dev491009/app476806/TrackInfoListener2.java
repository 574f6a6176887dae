/*
 * Fills Radio102543's track info fields for item from the fetched TrackInfo and shows the track
 * info dialog in place of the loading one, clearing pendingItem and infoTask on the way.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoListener2 implements TrackInfoListener3 {

    final Radio102543 radio;
    final AudioItem item;

    TrackInfoListener2(Radio102543 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(Radio102543.DIALOG_LOADING_TRACK_INFO);
        radio.pendingItem = null;
        radio.trackTitle = item.getTitle();
        // A null trackInfo blanks artist, album and year so values from an earlier track do not
        // remain.
        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        // Shoutcast text is always blank on this path, which carries only artist, album and year.
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(Radio102543.DIALOG_TRACK_INFO);
    }
}
