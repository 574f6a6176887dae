/*
 * On a failed lookup, closes dialog 3 and drops the held item and task. It still opens dialog 2
 * with only the item's title and description, blank tag and status fields, and the scroll offset
 * reset to the top.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackInfoFailedTask implements Runnable {

    final Radio102565 radio;
    final AudioItem item;

    RadioTrackInfoFailedTask(Radio102565 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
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
