/*
 * Turns a track-info lookup result for an item into the Radio102529 owner's dialog fields and
 * shows dialog 2, after removing dialog 3 and clearing the pending item and infoTask.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoDialogListener implements TrackInfoListener3 {
    
    final Radio102529 radio;
    
    final AudioItem item;
    
    TrackInfoDialogListener(Radio102529 owner, final AudioItem audioItem) {
        this.radio = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        
        radio.trackInfoTitle = item.getTitle();
        
        // A null result blanks artist, album and year, but the dialog still opens with the item's
        // title and description.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
