package com.mivorio.dev491009.app476806;

/**
 * Shows track info with only title and URL, clearing every other field.
 */
final class ResetMetadataRunnable512 implements Runnable {
    final AudioItem item;
    final Radio102512 radio;

    ResetMetadataRunnable512(Radio102512 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio102512.resetRefreshState(this.radio);
        Radio102512.updateTrackInfoView(this.radio);
        // The fields are set after updateTrackInfoView but before updateTrackDisplay and
        // showDialog.
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        Radio102512.updateTrackDisplay(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
