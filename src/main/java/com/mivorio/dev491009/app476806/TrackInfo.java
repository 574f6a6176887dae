/*
 * Immutable set of four tag strings. The constructor turns each null into an empty string, so
 * callers can show a getter's result without a null check.
 */
package com.mivorio.dev491009.app476806;

/**
 * A track's tags as read by an <code>AssetInfoTask</code> or a <code>FileInfoTask</code>. A tag
 * the track does not have is an empty string.
 */
final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    /**
     * e.g. new TrackInfo(null, "Album", null, null) reads back "", "Album", "" and "".
     */
    TrackInfo(String artist, String album, String year, String genre) {
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.genre = genre != null ? genre : "";
    }

    final String getArtist() {
        return artist;
    }

    final String getAlbum() {
        return album;
    }

    final String getYear() {
        return year;
    }

    final String getGenre() {
        return genre;
    }
}
