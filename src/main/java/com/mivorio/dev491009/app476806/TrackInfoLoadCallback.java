/*
 * Listener handed to a tag lookup for Radio102533. When it reports, the progress dialog (id 3)
 * closes and the dialog fields are rebuilt from the item plus, when present, the lookup's artist,
 * album and year.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills the track-info fields of Radio102533 from a bundled asset's or a file's tags and shows
 * dialog 2. A null result still shows the dialog, with the item's title and description only.
 */
final class TrackInfoLoadCallback implements TrackInfoListener3 {
  final Radio102533 radio;
  final AudioItem item;

  TrackInfoLoadCallback(Radio102533 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
      this.radio.removeDialog(3);
      this.radio.trackInfoItem = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      // Genre is never copied, and the Shoutcast field is always blank on this path.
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
      this.radio.trackInfoDescription = this.item.getDescription();
      // The dialog for a new item opens at its top.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      // loadTask is cleared only after every field is set, just before the dialog is shown.
      this.radio.loadTask = null;
      this.radio.showDialog(2);
  }
}
