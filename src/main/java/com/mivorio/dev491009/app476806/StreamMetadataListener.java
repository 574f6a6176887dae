/*
 * Turns stream metadata for an item on a Radio102524 screen into the contents of dialog 2. It
 * removes dialog 3, builds the title and a multi-line status block from the metadata, and empties
 * the artist, album and year fields. It then clears loadTask and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class StreamMetadataListener implements MetadataListener3 {
    final Radio102524 radio;
    final AudioItem item;

    StreamMetadataListener(Radio102524 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        // Both null and the object returned by StreamMetadata.empty(), compared by identity, fall
        // back to the item's title with no status text.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.infoTitle = item.getTitle();
            radio.infoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            // For item title T and song title S, the title becomes T, two line separators, then S;
            // an empty S leaves just T.
            if (metadata.getSongTitle().length() > 0) {
                radio.infoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.infoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            int status = metadata.getStatus();
            // Any non-zero status is shown as online, and zero as offline.
            if (status != 0) {
                sb.append(radio.getString(R.string.metadata_status_online));
            } else {
                sb.append(radio.getString(R.string.metadata_status_offline));
            }
            // The status block has five lines joined by the platform line separator: online state,
            // current and unique listeners, peak, maximum and bitrate.
            sb.append(nl);
            int current = metadata.getCurrentListeners();
            int unique = metadata.getUniqueListeners();
            sb.append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(current), Integer.valueOf(unique)));
            sb.append(nl);
            int peak = metadata.getPeakListeners();
            sb.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(peak)));
            sb.append(nl);
            int max = metadata.getMaxListeners();
            sb.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(max)));
            sb.append(nl);
            int bitrate = metadata.getBitrate();
            sb.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(bitrate)));
            radio.infoShoutcast = sb.toString();
        }
        // These three fields are emptied on both paths, so nothing from a previous dialog carries
        // over.
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadTask = null;
        radio.showDialog(2);
    }
}
