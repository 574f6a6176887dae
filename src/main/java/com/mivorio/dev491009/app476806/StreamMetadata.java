/*
 * Immutable holder for one reading of a stream server's status line. parse splits the line into
 * seven fields and converts the first six to ints. empty() gives a shared all-zero instance for
 * when no reading was had, and callers read the values through the getters.
 */
package com.mivorio.dev491009.app476806;

/**
 * A live stream's status as given by its server's status line (<code>/7.html</code>): current
 * listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and song
 * title, in that order.
 *
 * @see RemoteInfoTask
 */
final class StreamMetadata {
    /** The one instance that stands for "no status could be had"; callers compare by identity. */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title becomes an empty string, so getSongTitle never returns null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /**
     * Parses a status line such as <code>"12,1,40,100,9,128,Artist - Song"</code>. The song title
     * is the rest of the line, so it may hold commas.
     *
     * @throws NumberFormatException if a count is not a number
     * @throws ArrayIndexOutOfBoundsException if the line has fewer than seven fields
     */
    static StreamMetadata parse(String line) {
        // With the limit of 7, "12,1,40,100,9,128,Artist, Song" splits into six counts and
        // "Artist, Song". trim lets a padded count such as " 12" parse, and a line of only six
        // fields throws when fields[6] is read.
        String[] fields = line.split(",", 7);
        return new StreamMetadata(Integer.parseInt(fields[0].trim()),
                Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
                Integer.parseInt(fields[5].trim()), fields[6].trim());
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    final int getCurrentListeners() {
        return currentListeners;
    }

    /** Non-zero while the stream is up. */
    final int getStatus() {
        return status;
    }

    final int getPeakListeners() {
        return peakListeners;
    }

    final int getMaxListeners() {
        return maxListeners;
    }

    final int getUniqueListeners() {
        return uniqueListeners;
    }

    final int getBitrate() {
        return bitrate;
    }

    final String getSongTitle() {
        return songTitle;
    }
}
