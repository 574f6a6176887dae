/*
 * Turns stream metadata for one item into the activity's track-info fields, then removes dialog 3
 * and shows dialog 2. Metadata adds the song title under the item title and builds a status block
 * of five lines. Missing metadata leaves just the item's title and description.
 */
package com.mivorio.dev491009.app476806;

final class RadioMetadataListener2 implements MetadataListener3 {
        final Radio102525 radio;
        final AudioItem item;

        RadioMetadataListener2(Radio102525 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void onMetadata(StreamMetadata metadata) {
            // Removing dialog 3 and clearing pendingTrackItem first means no pending request is
            // left once a result arrives.
            radio.removeDialog(3);
            radio.pendingTrackItem = null;

            // The check against StreamMetadata.empty() is by reference, so only that instance is
            // treated as no data.
            if (metadata != null && metadata != StreamMetadata.empty()) {
                String separator = System.getProperty("line.separator");
                String name;
                if (metadata.getSongTitle().length() > 0) {
                    // Example: item Station A with song Song B yields Station A, a blank line,
                    // then Song B; an empty song title leaves just Station A.
                    name = item.getTitle() + separator + separator + metadata.getSongTitle();
                } else {
                    name = item.getTitle();
                }

                radio.trackInfoTitle = name;
                radio.trackInfoShoutcast = new StringBuilder()
                        .append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                        .append(separator)
                        .append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                        .append(separator)
                        .append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                        .append(separator)
                        .append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                        .append(separator)
                        .append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                        .toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
                radio.trackInfoShoutcast = "";
            }

            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoDescription = item.getDescription();
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.trackInfoLoader = null;
            radio.showDialog(2);
        }
    }
