package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the item's title and description. The other fields are cleared so
 * nothing from an earlier track remains.
 */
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
        Radio102529.access$4200(radio);
        Radio102529.access$5000(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackGenre = "";
        radio.streamInfo = "";
        radio.trackDescription = item.getDescription();
        Radio102529.access$4600(radio);
        radio.showingTrackInfo = true;                                        
        radio.showDialog(2);                                        
    }
}
