/*
 * Shows the track info dialog for item in place of the loading dialog, using only the item's title
 * and description. It blanks artist, album, year and shoutcast text and resets the scroll to 0. It
 * also clears the pending item and info task, and sets showingTrackInfo before showDialog.
 */
package com.mivorio.dev491009.app476806;

final class PlaybackResetRunnable implements Runnable {

    final Radio102543 radio;
    final AudioItem item;

    PlaybackResetRunnable(Radio102543 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(Radio102543.DIALOG_LOADING_TRACK_INFO);
        radio.pendingItem = null;
        radio.infoTask = null;
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio102543.DIALOG_TRACK_INFO);
    }
}
