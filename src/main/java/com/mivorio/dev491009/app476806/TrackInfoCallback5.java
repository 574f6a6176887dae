/*
 * Handles a track-info result for one item: closes dialog 3, copies the item's title and
 * description plus any artist, album and year into Radio102495, then shows dialog 2. The task and
 * pending item are cleared first, so a new request can start.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoCallback5
implements TrackInfoListener3 {
    final Radio102495 radio;
    final AudioItem item;

    TrackInfoCallback5(Radio102495 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackDetails) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.infoTitle = this.item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year.
        if (trackDetails != null) {
            this.radio.infoArtist = trackDetails.getArtist();
            this.radio.infoAlbum = trackDetails.getAlbum();
            this.radio.infoYear = trackDetails.getYear();
        } else {
            this.radio.infoArtist = "";
            this.radio.infoAlbum = "";
            this.radio.infoYear = "";
        }
        // Status text is left blank on this path.
        this.radio.infoStatus = "";
        this.radio.infoDescription = this.item.getDescription();
        this.radio.infoScrollY = 0;
        this.radio.infoDialogShowing = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
