/*
 * Takes the result of a track-info lookup for one item, closes dialog 3 and opens dialog 2 filled
 * from the screen's trackInfo fields. Title and description come from the item, the Shoutcast text
 * is emptied and the scroll returns to the top. Clearing pendingTrackItem and trackInfoTask marks
 * the lookup as finished.
 */
package com.mivorio.dev491009.app476806;

final class Radio102547TrackInfoCallback implements TrackInfoListener3 {
   final Radio102547 radio;
   final AudioItem item;

   Radio102547TrackInfoCallback(Radio102547 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void onTrackInfo(TrackInfo info) {
      this.radio.removeDialog(3);
      this.radio.pendingTrackItem = null;
      this.radio.trackInfoTitle = item.getTitle();
      // Artist, album and year come from the lookup, or are empty strings when it returned null.
      if (info != null) {
         this.radio.trackInfoArtist = info.getArtist();
         this.radio.trackInfoAlbum = info.getAlbum();
         this.radio.trackInfoYear = info.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.trackInfoTask = null;
      this.radio.showDialog(2);
   }
}
