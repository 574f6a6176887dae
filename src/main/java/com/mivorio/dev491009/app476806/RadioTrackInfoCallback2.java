/*
 * Takes the tag lookup result for one item and closes loading dialog 3. It fills the track-info
 * fields from the tags, or blanks them when no tags came back, resets the scroll offset and opens
 * dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackInfoCallback2 implements TrackInfoListener3 {

    final Radio102565 radio;
    final AudioItem item;

    RadioTrackInfoCallback2(Radio102565 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // No stream status applies to a tag lookup, so the status text is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
