/*
 * Turns stream metadata for one item into the Radio102499 track-info fields and opens the stream
 * track-info dialog. onMetadata removes the getting-track-info dialog and clears pendingInfoItem,
 * builds the title and a multi-line status block, blanks artist, album and year, copies the item's
 * description, resets the scroll offset and clears infoTask, then shows the dialog.
 */
package com.mivorio.dev491009.app476806;

final class StreamMetadataHandlerAlt implements MetadataListener3 {
    final Radio102499 radio;
    final AudioItem item;

    StreamMetadataHandlerAlt(final Radio102499 radio, final AudioItem item){
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata streamMetadata) {
        radio.removeDialog(Radio102499.DIALOG_GETTING_TRACK_INFO);
        radio.pendingInfoItem = null;

        // Missing metadata, or the shared empty instance compared by identity, leaves only the
        // item title and an empty status block.
        if ( (streamMetadata == null) || (streamMetadata == StreamMetadata.empty()) ) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String lineSep = System.getProperty("line.separator");
            // A non-empty song title is placed after the item title with two separators, e.g.
            // Station and Song become Station, a blank line, then Song.
            if ( streamMetadata.getSongTitle().length() > 0 ) {
                radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamMetadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            final StringBuilder shoutCastInfo = new StringBuilder();
            // Every non-zero status counts as online; only 0 is offline.
            if ( streamMetadata.getStatus() != 0 ) {
                shoutCastInfo.append(radio.getString(R.string.metadata_status_online));
            } else {
                shoutCastInfo.append(radio.getString(R.string.metadata_status_offline));
            }
            shoutCastInfo.append(lineSep);
            // Each line fills a format string with integers from the metadata; current and unique
            // listeners share a line, giving five lines in all.
            shoutCastInfo.append(radio.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}));
            shoutCastInfo.append(lineSep);
            shoutCastInfo.append(radio.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(streamMetadata.getPeakListeners())}));
            shoutCastInfo.append(lineSep);
            shoutCastInfo.append(radio.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(streamMetadata.getMaxListeners())}));
            shoutCastInfo.append(lineSep);
            shoutCastInfo.append(radio.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(streamMetadata.getBitrate())}));

            radio.trackInfoShoutcast = shoutCastInfo.toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        // The offset returns to 0 so the dialog opens scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(Radio102499.DIALOG_STREAM_TRACK_INFO);
    }
}
