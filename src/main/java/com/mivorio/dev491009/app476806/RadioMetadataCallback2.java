/*
 * Takes the stream metadata result for one item, closes loading dialog 3 and fills the screen's
 * track-info fields. It builds a title and a multi-line status text from the metadata, blanks the
 * tag fields and opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class RadioMetadataCallback2 implements MetadataListener3 {

    final Radio102567 radio;
    final AudioItem item;

    RadioMetadataCallback2(Radio102567 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Null and the shared empty instance, compared by identity, both fall to the else branch,
        // which gives the bare item title and an empty status text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title is placed after a blank line; for example, "Station" becomes
            // "Station", then two separators, then "Song".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder msgBuilder = new StringBuilder();
            String status;
            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            } else {
                status = radio.getString(R.string.metadata_status_offline);
            }
            msgBuilder.append(status);
            msgBuilder.append(separator);
            // Each of the five lines is joined with the separator, and no separator follows the
            // last line.
            msgBuilder.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            msgBuilder.append(separator);
            msgBuilder.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            msgBuilder.append(separator);
            msgBuilder.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            msgBuilder.append(separator);
            msgBuilder.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = msgBuilder.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Metadata carries no artist, album or year, so these are cleared to keep the previous
        // track's values from showing.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so that the dialog opens at the top, and the task reference
        // is dropped before the dialog is shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
