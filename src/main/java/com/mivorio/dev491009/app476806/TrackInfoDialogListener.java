package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with the item's title and description, plus artist, album and genre from the
 * track info.
 */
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
        Radio102529.access$4200(radio);
        
        radio.trackTitle = item.getTitle();
        
        // A null result clears those three fields rather than keeping values from an earlier
        // track.
        if (info != null) {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum = info.getAlbum();
            radio.trackGenre = info.getGenre();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackGenre = "";
        }
        
        radio.streamInfo = "";
        radio.trackDescription = item.getDescription();
        Radio102529.access$4600(radio);

        radio.showingTrackInfo = true;
        
        Radio102529.access$5000(radio);
        radio.showDialog(2);
    }
}
