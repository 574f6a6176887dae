/*
 * Shows dialog 2 for an item using only the item's own data: removes dialog 3, clears the pending
 * lookup, takes the title and art URL from the item and blanks artist, album, year and status
 * text.
 */
package com.mivorio.dev491009.app476806;

final class ShowTrackInfoRunnable2 implements Runnable {
  final Radio102532 radio;
  final AudioItem item;

  ShowTrackInfoRunnable2(Radio102532 this$0, AudioItem item) {
    this.radio = this$0;
    this.item = item;
  }

  @Override
  public final void run() {
      this.radio.removeDialog(3);
      this.radio.pendingTrackItem = null;
      this.radio.trackInfoTask = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoArtUrl = this.item.getArtUrl();
      // The offset is reset to 0 so that ScrollRunnable8 scrolls the new content to its top.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
  }
}
