/*
 * Fallback that opens dialog 2 for an item with only its title and description. It first drops
 * dialog 3, the pending item and infoTask on the Radio102529 owner.
 */
package com.mivorio.dev491009.app476806;

final class ShowTrackDialogFallbackTask implements Runnable {
    final Radio102529 radio;
    final AudioItem item;
    
    ShowTrackDialogFallbackTask(Radio102529 owner,
            final AudioItem audioItem) {
        this.radio = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.infoTask = null;
        // Every other field is blanked and the scroll reset, so nothing from an earlier item
        // carries over.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;                                        
        radio.showDialog(2);                                        
    }
}
