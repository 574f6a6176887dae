/*
 * Fills the Radio102520 track info fields from a stream metadata result, closing dialog 3 and then
 * opening dialog 2. With null or empty metadata only the item title is shown. Otherwise the song
 * title goes below the item title after a blank line, and a status text lists online state,
 * current and unique listeners, peak, maximum and bitrate, one per line. Artist, album and year
 * are left empty on this path.
 */
package com.mivorio.dev491009.app476806;

final class ShoutcastInfoCallback
    implements MetadataListener3
{

    ShoutcastInfoCallback(Radio102520 radio102520, AudioItem audioitem)
    {
        radio = radio102520;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // The test against StreamMetadata.empty() uses ==, so only that exact instance counts as
        // empty.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // An empty song title keeps the plain item title; otherwise a title "Station A" and
            // song "Song B" give "Station A", a blank line, then "Song B".
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // A status of 0 picks the offline text and any other value the online text; the
            // listener counts fill their format strings in the order given.
            radio.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The fetch task is dropped just before showing, so RemoteDialogCancelTaskStopper finds no
        // task afterwards.
        radio.fetchTask = null;
        radio.showDialog(2);
    }

    final Radio102520 radio;
    final AudioItem item;
}
