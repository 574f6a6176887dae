/*
 * Shows the track-info dialog with only the item's title and description. It removes dialog 3,
 * clears pendingTrackItem and trackInfoLoader, blanks artist, album, year and shoutcast, resets
 * the scroll to 0, and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackInfoRunnable3 implements Runnable {
        final Radio102525 radio;
        final AudioItem item;

        RadioTrackInfoRunnable3(Radio102525 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);
            radio.pendingTrackItem = null;
            radio.trackInfoLoader = null;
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
