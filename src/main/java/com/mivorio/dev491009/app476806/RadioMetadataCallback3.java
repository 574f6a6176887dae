/*
 * Handles stream metadata for one AudioItem and shows it in Radio102568's track info dialog. It
 * removes progress dialog 3 and clears the pending item. It then builds the title and status text,
 * clears the tag fields and opens dialog 2. Missing metadata yields a dialog with only the item's
 * title and description.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the loaded stream metadata in the track info dialog.
 */
final class RadioMetadataCallback3 implements MetadataListener3 {
    final Radio102568 radio;
    final AudioItem item;

    RadioMetadataCallback3(Radio102568 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    /**
     * Runs once the metadata lookup finishes, and afterwards clears trackInfoTask.
     */
    @SuppressWarnings("deprecation")
	public final void onMetadata(StreamMetadata streamMetadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        // The empty marker is compared by identity, so only StreamMetadata.empty() itself counts
        // as empty.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Example: an item titled "Jazz" with song "Blue" gives "Jazz", a blank line, then
                // "Blue".
                this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + streamMetadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Builds five lines: online or offline, current and unique listeners, peak, maximum,
            // and bitrate; a status of 0 reads as offline and any other value as online.
            this.radio.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + newLine + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}) + newLine + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())}) + newLine + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())}) + newLine + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())});
        }
        // Streams carry no artist, album or year, so those fields are emptied rather than left
        // from an earlier item.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll position is reset so the dialog opens at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
