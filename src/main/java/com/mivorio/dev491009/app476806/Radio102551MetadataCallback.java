/*
 * Receives the result of a track info load: removes dialog 3, clears the pending item, fills
 * radio's track fields and shows dialog 2. Title and description always come from the item, while
 * artist, album and year come from metadata, or become empty strings when it is null.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills in the track info fields from the loaded track info and shows the track info dialog.
 */
final class Radio102551MetadataCallback implements TrackInfoListener3 {

    final Radio102551 radio;
    final AudioItem item;

    Radio102551MetadataCallback(Radio102551 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;

        this.radio.trackTitle = this.item.getTitle();

        if (metadata != null) {
            this.radio.trackArtist = metadata.getArtist();
            this.radio.trackAlbum = metadata.getAlbum();
            this.radio.trackYear = metadata.getYear();
        } else {
            this.radio.trackArtist = "";
            this.radio.trackAlbum = "";
            this.radio.trackYear = "";
        }

        // Emptied so shoutcast text from an earlier track cannot linger in the dialog.
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Clearing the task means a later cancel on the progress dialog finds nothing to cancel.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
