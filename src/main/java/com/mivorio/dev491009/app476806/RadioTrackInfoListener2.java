/*
 * Takes tag info for one item, copies it and the item's title and description into the activity's
 * track-info fields, then replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RadioTrackInfoListener2 implements TrackInfoListener3 {
        final Radio102525 radio;
        final AudioItem item;

        RadioTrackInfoListener2(Radio102525 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            radio.removeDialog(3);
            radio.pendingTrackItem = null;
            radio.trackInfoTitle = item.getTitle();
            // With null info, artist, album and year become empty strings; shoutcast is emptied
            // either way.
            if (info != null) {
                radio.trackInfoArtist = info.getArtist();
                radio.trackInfoAlbum = info.getAlbum();
                radio.trackInfoYear = info.getYear();
            } else {
                radio.trackInfoArtist = "";
                radio.trackInfoAlbum = "";
                radio.trackInfoYear = "";
            }

            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
            // A zero offset makes ScrollToRunnable2 scroll the dialog's view back to the top.
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.trackInfoLoader = null;
            radio.showDialog(2);
        }
    }
