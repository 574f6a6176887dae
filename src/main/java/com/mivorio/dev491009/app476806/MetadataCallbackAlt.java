/*
 * Turns one item's stream metadata result into the track fields used by the info dialog and shows
 * dialog 2. Usable metadata adds the song title under the item title and builds a status, listener
 * and bitrate block. Otherwise the item title stands alone and the block is empty. Artist, album
 * and year are always blanked, and the description comes from the item.
 */
package com.mivorio.dev491009.app476806;

/**
 * Callback for metadata loading results
 */
final class MetadataCallbackAlt implements MetadataListener3 {
    private final Radio102551 radio;
    private final AudioItem item;

    MetadataCallbackAlt(Radio102551 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        
        radio.pendingTrackItem = null;
        
        // Metadata counts as usable only when non-null and not the same object as
        // StreamMetadata.empty().
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSep = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Station A" and song title "Song B" yield "Station A", two
                // line separators, "Song B".
                radio.trackTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }
            
            // Any nonzero status is shown as online.
            String statusText = metadata.getStatus() != 0 
                ? radio.getString(R.string.metadata_status_online) 
                : radio.getString(R.string.metadata_status_offline);
                
            radio.trackShoutcast = statusText + lineSep +
                    radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSep +
                    radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSep +
                    radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSep +
                    radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        }
        
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();
        
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The task reference is cleared before showing, so a later cancel has nothing to stop.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
