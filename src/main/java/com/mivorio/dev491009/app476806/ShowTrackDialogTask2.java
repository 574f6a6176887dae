package com.mivorio.dev491009.app476806;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, genre and stream info
 * are cleared so nothing from an earlier track remains.
 */
final class ShowTrackDialogTask2 implements Runnable {
    final Radio102526 radio;
    final AudioItem item;
    ShowTrackDialogTask2(Radio102526 owner, AudioItem item) {
        this.radio = owner;
        this.item = item;
    }

    @Override
	public final void run() {
        radio.removeDialog(3);
        Radio102526.access$4200(radio);
        Radio102526.access$5000(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackGenre = "";
        radio.streamInfo = "";
        radio.trackDescription = item.getDescription();
        Radio102526.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
