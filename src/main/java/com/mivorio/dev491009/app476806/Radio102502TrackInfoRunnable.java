package com.mivorio.dev491009.app476806;

/**
 * Fallback that opens dialog 2 with only the item's title and description; every other field is blanked.
 */
final class Radio102502TrackInfoRunnable implements Runnable {

    final Radio102502 radio;
    final AudioItem item;

    Radio102502TrackInfoRunnable(Radio102502 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio102502.clearTrackInfoTask(radio);
        // Here the pending item is dropped before the fields are set, unlike the callbacks, which
        // drop it after the scroll position is reset.
        Radio102502.clearPendingTrackItem(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        Radio102502.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
