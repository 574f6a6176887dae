/*
 * Fills the screen's track-info fields from a finished lookup for one item, then removes dialog 3
 * and shows dialog 2. Title and art URL always come from the item; artist, album and year come
 * from the result when there is one.
 */
package com.mivorio.dev491009.app476806;

final class TrackInfoCallback8 implements TrackInfoListener3 {
  final Radio102532 radio;
  final AudioItem item;

  TrackInfoCallback8(Radio102532 this$0, AudioItem item) {
    this.radio = this$0;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo aResult) {
      this.radio.removeDialog(3);
      this.radio.pendingTrackItem = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null result blanks all three fields, so no stale values from an earlier item remain.
      if (aResult != null) {
          this.radio.trackInfoArtist = aResult.getArtist();
          this.radio.trackInfoAlbum = aResult.getAlbum();
          this.radio.trackInfoYear = aResult.getYear();
      } else {
          this.radio.trackInfoArtist = "";
          this.radio.trackInfoAlbum = "";
          this.radio.trackInfoYear = "";
      }
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoArtUrl = this.item.getArtUrl();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      // The task is cleared before the dialog opens, so a later cancel finds nothing pending.
      this.radio.trackInfoTask = null;
      this.radio.showDialog(2);
  }
}
