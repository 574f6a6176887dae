/*
 * Handles stream metadata for one AudioItem and shows it in Radio102569's track info dialog. It
 * removes dialog 3 and builds the title and status text. It clears the tag fields and then opens
 * dialog 2. Pending item, scroll and task state are reset through Radio102569's static helpers.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the loaded stream metadata in the track info dialog.
 */
final class SecondaryMetadataCallback implements MetadataListener3 {
    final Radio102569 radio;
    final AudioItem item;

    SecondaryMetadataCallback(Radio102569 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    /**
     * Runs when the metadata lookup for item finishes.
     */
    @SuppressWarnings("deprecation")
	public final void onMetadata(StreamMetadata streamMetadata) {
        this.radio.removeDialog(3);
        Radio102569.clearPendingTrackInfoItem(this.radio);
        // Only a null result or the shared StreamMetadata.empty() instance (compared by identity)
        // falls back to the plain title.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Example: an item titled "Rock" with song "Hit" gives "Rock", a blank line, then
                // "Hit".
                this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + streamMetadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Status 0 reads as offline and any other value as online, followed by four lines of
            // listener counts and bitrate, each from a string resource.
            this.radio.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + newLine + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}) + newLine + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())}) + newLine + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())}) + newLine + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())});
        }
        // Artist, album and year are blanked so no tags from an earlier item remain.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio102569.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        // The task is cleared before dialog 2 is shown.
        Radio102569.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
