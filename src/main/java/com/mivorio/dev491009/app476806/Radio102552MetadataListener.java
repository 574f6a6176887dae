/*
 * Handles a finished track info load: removes dialog 3, clears the pending item, fills radio's
 * track info fields and shows dialog 2. Title and comment come from the item; artist, album and
 * year come from metadata, or are set to empty strings when it is null.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills in the track info fields from the loaded track info and shows the track info dialog.
 */
final class Radio102552MetadataListener implements TrackInfoListener3 {

    final Radio102552 radio;
    final AudioItem item;

    Radio102552MetadataListener(Radio102552 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;

        this.radio.trackInfoTitle = this.item.getTitle();

        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        // Emptied so shoutcast text from an earlier stream cannot show for this track.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackComment = this.item.getDescription();

        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // With the task cleared, a later progress dialog cancel has no task left to cancel.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
