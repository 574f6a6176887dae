/*
 * Receives track info for an item of a Radio102524 screen. It removes dialog 3, fills the screen's
 * info fields from the info and the item, and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackInfoListenerB implements TrackInfoListener3 {
    final Radio102524 radio;
    final AudioItem item;

    RadioTrackInfoListenerB(Radio102524 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.infoTitle = item.getTitle();
        // Null info gives empty artist, album and year, and the title and description still come
        // from the item.
        if (info != null) {
            radio.infoArtist = info.getArtist();
            radio.infoAlbum = info.getAlbum();
            radio.infoYear = info.getYear();
        } else {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoYear = "";
        }
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        // The scroll offset is reset and loadTask cleared before dialog 2 opens.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadTask = null;
        radio.showDialog(2);
    }
}
