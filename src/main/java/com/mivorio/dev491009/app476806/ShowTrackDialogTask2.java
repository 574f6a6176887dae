/*
 * Radio102526 version of the plain track-info path: it clears the lookup state, fills title and
 * description from the item, blanks artist, album, year and shoutcast text, resets the scroll and
 * shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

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
        radio.trackItem = null;
        radio.trackInfoTask = null;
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
