/*
 * When track metadata arrives for an item, removes dialog 3, fills the screen's track-info fields
 * from the item and the metadata, and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class MetadataListener implements TrackInfoListener3 {
    final Radio102536 radio;
    final AudioItem item;
    
    MetadataListener(Radio102536 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year instead of
        // values.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll offset goes back to the top, and the cleared task plus showingTrackInfo mark
        // the request finished before dialog 2 opens.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
