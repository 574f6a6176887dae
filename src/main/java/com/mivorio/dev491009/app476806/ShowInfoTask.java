/*
 * Opens dialog 2 for an item without fetched metadata: removes dialog 3, clears the pending item
 * and task, takes the title and description from the item and blanks the rest.
 */
package com.mivorio.dev491009.app476806;

final class ShowInfoTask implements Runnable {
    final Radio102536 radio;
    final AudioItem item;
    
    ShowInfoTask(Radio102536 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll offset starts at the top for each new item.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
