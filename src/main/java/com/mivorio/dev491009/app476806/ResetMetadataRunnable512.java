/*
 * Shows the track-info dialog for one item with only its title and URI. It first removes dialog 3
 * and drops the pending item and lookup task. Artist, album, year and stream text are blanked.
 */
package com.mivorio.dev491009.app476806;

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
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTask = null;
        // The fields are set after the task is dropped but before the scroll reset and
        // showDialog.
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        // A zero offset puts the scroll view at the top when the offset is applied with scrollTo.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
