package com.mivorio.dev491009.app476806;

final class PlaybackResetRunnable implements Runnable {

    final Radio102543 radio;
    final AudioItem item;

    PlaybackResetRunnable(Radio102543 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows the dialog with only the item's title and artwork. Unlike the listeners, the info
     * state is reset before the fields are filled.
     */
    public final void run() {
        radio.removeDialog(3);
        Radio102543.clearInfoTask(radio);
        Radio102543.resetInfoState(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackArtwork = item.getArtUrl();
        Radio102543.refreshInfoFields(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
