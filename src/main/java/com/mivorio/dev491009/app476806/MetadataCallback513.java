/*
 * Receives stream metadata for one audio item, fills the Radio102513 screen's track-info fields
 * and shows dialog 2 after removing dialog 3. Null or empty metadata gives only the item's title
 * and an empty stream text. Otherwise the song title is appended to the title, and a localized
 * multi-line summary of status, listeners, peak, maximum and bitrate is built. Artist, album and
 * year are blanked, and the description is taken from the item.
 */
package com.mivorio.dev491009.app476806;

final class MetadataCallback513 implements MetadataListener3 {
    final AudioItem item;
    final Radio102513 radio;

    MetadataCallback513(Radio102513 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        String baseTitle;
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // Only the StreamMetadata.empty() instance itself is treated as empty, because this is a
        // reference comparison.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // Example: title Jazz and song Blue give Jazz, two separators, Blue; an empty song
            // title keeps just Jazz.
            if (metadata.getSongTitle().length() > 0) {
                baseTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                baseTitle = this.item.getTitle();
            }
            this.radio.trackInfoTitle = baseTitle;
            Radio102513 radio102513 = this.radio;
            // Status 0 gives the offline text and anything else the online text; the bitrate line
            // has no trailing separator.
            StringBuilder append = new StringBuilder().append(metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(lineSeparator);
            Radio102513 radio = this.radio;
            int currentListeners = metadata.getCurrentListeners();
            int uniqueListeners = metadata.getUniqueListeners();
            Object[] listenerArgs = new Object[2];
            listenerArgs[0] = Integer.valueOf(currentListeners);
            listenerArgs[1] = Integer.valueOf(uniqueListeners);
            // The two arguments are current and unique listeners, in that order.
            String metadata_current_listeners = radio.getString(R.string.metadata_current_listeners, listenerArgs);
            append = append.append(metadata_current_listeners).append(lineSeparator);
            Radio102513 radio2 = this.radio;
            String metadata_peak_listeners = radio2.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())});
            append = append.append(metadata_peak_listeners).append(lineSeparator);
            Radio102513 radio3 = this.radio;
            String metadata_max_listeners = radio3.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())});
            append = append.append(metadata_max_listeners).append(lineSeparator);
            Radio102513 radio4 = this.radio;
            String metadata_bitrate = radio4.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
            radio102513.trackInfoShoutcast = append.append(metadata_bitrate).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        // This screen shows the item's description where Radio102512 shows the URI.
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Clearing the task marks the lookup finished before the dialog opens.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
