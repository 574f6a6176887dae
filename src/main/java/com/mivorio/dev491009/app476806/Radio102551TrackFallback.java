package com.mivorio.dev491009.app476806;

/**
 * Shows the track info dialog with only the item's own title and comment.
 */
final class Radio102551TrackFallback implements Runnable {

    final Radio102551 radio;
    final AudioItem item;

    Radio102551TrackFallback(Radio102551 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio102551.access$4200(this.radio);
        // These are the same steps as the metadata callback with no track info. Artist, album,
        // year and shoutcast text are always blank.
        Radio102551.access$5000(this.radio);

        this.radio.trackTitle = this.item.getTitle();
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackShoutcast = "";
        this.radio.trackComment = this.item.getDescription();

        Radio102551.access$4600(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
