/*
 * Fills the track info fields from the item alone, then shows dialog 2. It removes dialog 3,
 * clears the pending item and the task, keeps only the title and description, blanks artist,
 * album, year and trackInfoShoutcast, and resets the scroll before showing.
 */
package com.mivorio.dev491009.app476806;

final class ResetTrackInfoRunnableAlt implements Runnable {
   final Radio102570 radio;
   final AudioItem item;

   ResetTrackInfoRunnableAlt(final Radio102570 radio, final AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
	   radio.removeDialog(3);
	   Radio102570.clearPendingTrackItem(radio);
	   Radio102570.clearTrackInfoTask(radio);
	   radio.trackInfoTitle = item.getTitle();
       radio.trackInfoArtist = "";
       radio.trackInfoAlbum = "";
       radio.trackInfoYear = "";
       radio.trackInfoShoutcast = "";
       radio.trackInfoDescription = item.getDescription();
       Radio102570.resetTrackInfoScroll(radio);
       radio.showingTrackInfo = true;
       radio.showDialog(2);
      }
   }
