/*
 * Fills the track info fields from fetched tag data and shows dialog 2. It removes dialog 3 and
 * clears the pending item, takes artist, album and year from trackInfo or blanks them when it is
 * null, keeps the item's title and description, blanks trackInfoShoutcast, and resets the scroll
 * and clears the task before showing.
 */
package com.mivorio.dev491009.app476806;

final class ShowTrackInfoListenerAlt implements TrackInfoListener3 {
   final Radio102570 radio;
   final AudioItem item;

   ShowTrackInfoListenerAlt(final Radio102570 radio, final AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo trackInfo) {
	   radio.removeDialog(3);
	   Radio102570.clearPendingTrackItem(radio);
	   radio.trackInfoTitle = item.getTitle();
	   if (trackInfo != null) {
	      radio.trackInfoArtist = trackInfo.getArtist();
	      radio.trackInfoAlbum = trackInfo.getAlbum();
	      radio.trackInfoYear = trackInfo.getYear();
	   } else {
		   radio.trackInfoArtist = "";
		   radio.trackInfoAlbum = "";
		   radio.trackInfoYear = "";
	   }

	   radio.trackInfoShoutcast = "";
       radio.trackInfoDescription = item.getDescription();
	   Radio102570.resetTrackInfoScroll(radio);
	   radio.showingTrackInfo = true;
	   Radio102570.clearTrackInfoTask(radio);
	   radio.showDialog(2);
      }
   }
