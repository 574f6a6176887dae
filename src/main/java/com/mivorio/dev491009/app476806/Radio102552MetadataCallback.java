/*
 * Handles a finished stream metadata load: removes dialog 3, clears the pending item, builds
 * radio's track info text and shows dialog 2. With usable metadata the title becomes the item
 * title, a blank line and the song title, and the shoutcast text lists online status, listener
 * counts and bitrate on separate lines. Otherwise the title is the item title and the shoutcast
 * text is empty. Artist, album and year are always emptied, and the comment comes from the item
 * description.
 */
package com.mivorio.dev491009.app476806;

/**
 * Fills in the track info fields from the loaded stream metadata and shows the track info dialog.
 */
final class Radio102552MetadataCallback implements MetadataListener3 {

    final Radio102552 radio;
    final AudioItem item;

    Radio102552MetadataCallback(Radio102552 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;

        // Compared by reference, so only the exact object returned by StreamMetadata.empty()
        // counts as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");

            // For item title "Jazz FM" and song "Tune", the title is "Jazz FM", two separators,
            // then "Tune"; an empty song title keeps the item title alone, and a null one throws.
            if (metadata.getSongTitle().length() > 0) {
                StringBuilder titleBuilder = new StringBuilder();
                this.radio.trackInfoTitle = titleBuilder.append(this.item.getTitle())
                        .append(nl)
                        .append(nl)
                        .append(metadata.getSongTitle())
                        .toString();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            // Any nonzero status reads as online; only 0 gives offline.
            String online = this.radio.getString(
                    metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            // This format string takes two arguments, current listeners first and unique listeners
            // second.
            String currentListeners = this.radio.getString(
                    R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()));
            String peakListeners = this.radio.getString(
                    R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()));
            String maxListeners = this.radio.getString(
                    R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()));
            String bitrate = this.radio.getString(
                    R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()));

            // Five lines joined by separators, with none after the bitrate line.
            this.radio.trackInfoShoutcast = new StringBuilder()
                    .append(online).append(nl)
                    .append(currentListeners).append(nl)
                    .append(peakListeners).append(nl)
                    .append(maxListeners).append(nl)
                    .append(bitrate)
                    .toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        // Always emptied, since stream metadata here carries no artist, album or year.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackComment = this.item.getDescription();

        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Clearing the task means cancelling the progress dialog later finds nothing to stop.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
