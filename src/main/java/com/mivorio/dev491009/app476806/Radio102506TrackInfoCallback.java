/*
 * Receives a track-info lookup result for one AudioItem, removes dialog id 3, fills the activity's
 * trackInfo fields from the result and the item, and shows dialog id 2.
 */
package com.mivorio.dev491009.app476806;

final class Radio102506TrackInfoCallback implements TrackInfoListener3 {
    final Radio102506 radio;
    final AudioItem item;

    Radio102506TrackInfoCallback(Radio102506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        radio.removeDialog(3);
        Radio102506.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year as empty strings.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio102506.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // Clearing the task here means a later TaskCancelListener cancel finds none and does
        // nothing.
        Radio102506.clearInfoTask(radio);
        radio.showDialog(2);
    }
}
