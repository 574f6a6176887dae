/*
 * Closes the progress dialog (id 3) and clears the pending item and loadTask. It then blanks
 * Radio102533's track info fields except title and description before showing dialog 2.
 */
package com.mivorio.dev491009.app476806;

/**
 * Posted by Radio102533 when a bundled asset cannot be opened for its tags: the track info dialog
 * shows the item's title and description only.
 */
final class TrackInfoErrorRunnable102533 implements Runnable {
  final Radio102533 radio;
  final AudioItem item;

  TrackInfoErrorRunnable102533(Radio102533 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
      this.radio.removeDialog(3);
      this.radio.trackInfoItem = null;
      this.radio.loadTask = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      // Resetting the scroll keeps a new item's dialog from opening at an earlier item's offset.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
  }
}
