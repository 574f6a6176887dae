/*
 * Handles a finished track-info lookup for Radio102511. It removes dialog 3, drops the task, and
 * fills the info fields from the item and the returned TrackInfo before showing dialog 2 with the
 * scroll reset to the top.
 */
package com.mivorio.dev491009.app476806;

final class Radio102511InfoCallback implements TrackInfoListener3 {
    final Radio102511 radio;
    final AudioItem item;

    Radio102511InfoCallback(Radio102511 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.infoTitle = this.item.getTitle();
        // A null TrackInfo still shows the dialog, with empty artist, album and year. The stream
        // text is always empty on this path.
        if (info != null) {
            this.radio.infoArtist = info.getArtist();
            this.radio.infoAlbum = info.getAlbum();
            this.radio.infoYear = info.getYear();
        }
        else {
            this.radio.infoArtist = "";
            this.radio.infoAlbum = "";
            this.radio.infoYear = "";
        }

        this.radio.infoShoutcast = "";
        this.radio.infoDescription = this.item.getDescription();
        this.radio.infoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoItem = null;
        this.radio.showDialog(2);
        return;
    }
}
