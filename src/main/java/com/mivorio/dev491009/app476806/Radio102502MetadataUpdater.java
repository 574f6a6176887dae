/*
 * Turns stream metadata for one item into the text fields that dialog 2 shows. It first removes
 * dialog 3 and clears the track info task. It then builds the title and a block of status lines
 * from the metadata, blanks artist, album and year, and resets the scroll. Last, it drops the
 * pending item and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class Radio102502MetadataUpdater implements MetadataListener3 {

    final Radio102502 radio;
    final AudioItem item;

    Radio102502MetadataUpdater(Radio102502 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        Radio102502.clearTrackInfoTask(radio);
        // A null result and the shared empty instance, compared by reference, both yield the bare
        // item title with no status block.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        } else {
            // Every part is joined with the platform line separator, and the song title follows
            // two of them, so a blank line sits between the station title and the song.
            String line_separator = System.getProperty("line.separator");
            // An empty song title leaves just the item title, even though the status block is
            // still built.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackTitle =
                        item.getTitle() +
                                line_separator +
                                line_separator +
                                metadata.getSongTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }
            // Status reads online for any nonzero value and offline only for 0. The
            // current-listeners line takes both the current and unique counts, and the other three
            // lines take one number each.
            radio.trackShoutcast =
                    (metadata.getStatus() != 0 ?
                            radio.getString(R.string.metadata_status_online) :
                            radio.getString(R.string.metadata_status_offline)) +
                            line_separator +
                            radio.getString(R.string.metadata_current_listeners,
                                    Integer.valueOf(metadata.getCurrentListeners()),
                                    metadata.getUniqueListeners()) +
                            line_separator +
                            radio.getString(R.string.metadata_peak_listeners,
                                    Integer.valueOf(metadata.getPeakListeners())) +
                            line_separator +
                            radio.getString(R.string.metadata_max_listeners,
                                    Integer.valueOf(metadata.getMaxListeners())) +
                            line_separator +
                            radio.getString(R.string.metadata_bitrate,
                                    Integer.valueOf(metadata.getBitrate()));
        }
        // Metadata never fills these, so they are blanked even when metadata arrived.
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();
        Radio102502.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        // The pending item is cleared only after all fields are set, just before the dialog opens.
        Radio102502.clearPendingTrackItem(radio);
        radio.showDialog(2);
    }
}
