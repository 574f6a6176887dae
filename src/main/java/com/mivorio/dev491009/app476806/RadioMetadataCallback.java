/*
 * Turns stream metadata for one item into the activity's track info fields, then shows dialog 2 in
 * place of dialog 3. A null or empty result shows just the item title. Otherwise the song title,
 * when present, is placed under the item title, and a status block lists stream state, listener
 * counts and bitrate. Artist, album and year are blanked, and the scroll offset is reset so the
 * dialog starts at the top.
 */
package com.mivorio.dev491009.app476806;

final class RadioMetadataCallback implements MetadataListener3 {
    final Radio102554 radio;
    final AudioItem item;

    RadioMetadataCallback(final Radio102554 a, final AudioItem audioItem) {
        super();
        this.radio = a;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(final StreamMetadata streamMetadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Only the shared StreamMetadata.empty() instance, compared by identity, counts as no
        // metadata alongside null.
        if ((streamMetadata == null) || (streamMetadata == StreamMetadata.empty())) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String lineSeparator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Two separators leave a blank line between the titles. For example, "Jazz" and
                // "Blue" become "Jazz", an empty line, then "Blue".
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the system separator: online if the status is nonzero,
            // otherwise offline; current with unique listeners; peak; max; and bitrate, each
            // filled into a string resource.
            radio.trackInfoShoutcast = new StringBuilder().append(
                    (streamMetadata.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(lineSeparator).append(
                    radio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())).append(lineSeparator).append(
                    radio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners())).append(lineSeparator).append(
                    radio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners())).append(lineSeparator).append(
                    radio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate())).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The loader reference is dropped before dialog 2 is requested, so the activity holds no
        // finished loader.
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
