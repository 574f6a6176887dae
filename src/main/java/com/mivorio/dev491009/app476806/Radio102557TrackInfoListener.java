/*
 * Receives tag info for one AudioItem, fills the Radio102557 track-info fields and shows dialog 2.
 * Dialog 3 is removed and trackInfoItem cleared first. Title and description come from the item,
 * artist, album and year from the result, and the stream status text is blanked.
 */
package com.mivorio.dev491009.app476806;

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
        this.radio.trackInfoItem = null;
        this.radio.trackTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty instead of keeping an earlier track's
        // values.
        if (info != null) {
            this.radio.trackArtist = info.getArtist();
            this.radio.trackAlbum = info.getAlbum();
            this.radio.trackYear = info.getYear();
        } else {
            this.radio.trackArtist = "";
            this.radio.trackAlbum = "";
            this.radio.trackYear = "";
        }
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        this.radio.scrollY = 0;
        // The flag is set before the task is cleared and before showDialog(2).
        this.radio.showingTrackInfo = true;
        this.radio.downloadTask = null;
        this.radio.showDialog(2);
    }
}
