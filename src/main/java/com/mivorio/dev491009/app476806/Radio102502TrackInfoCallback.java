/*
 * Fills the dialog 2 fields from a track info lookup. The title comes from the item, and artist,
 * album and year come from the result, or are blank when it is null. The status block is emptied
 * and the scroll reset, then the pending item is dropped and the dialog shown.
 */
package com.mivorio.dev491009.app476806;

final class Radio102502TrackInfoCallback implements TrackInfoListener3 {

    final Radio102502 radio;
    final AudioItem item;

    Radio102502TrackInfoCallback(Radio102502 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio102502.clearTrackInfoTask(radio);
        radio.trackTitle = item.getTitle();
        if (info != null) {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum = info.getAlbum();
            radio.trackYear = info.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        Radio102502.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio102502.clearPendingTrackItem(radio);
        radio.showDialog(2);
    }
}
