/*
 * Opens dialog 2 for an item without any lookup. It first closes dialog 3 and marks the lookup
 * finished by clearing pendingTrackItem and trackInfoTask. It then takes only the title and
 * description from the item, empties the other fields and resets the scroll to the top.
 */
package com.mivorio.dev491009.app476806;

final class Radio102547TrackInfoRunnable implements Runnable {
   final Radio102547 radio;
   final AudioItem item;

   Radio102547TrackInfoRunnable(Radio102547 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void run() {
      this.radio.removeDialog(3);
      this.radio.pendingTrackItem = null;
      this.radio.trackInfoTask = null;
      this.radio.trackInfoTitle = item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
