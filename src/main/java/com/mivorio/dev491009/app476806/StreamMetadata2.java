package com.mivorio.dev491009.app476806;

/**
 * Object that holds a song title and station name now playing as
 * provided by a StreamTitleFetcher.
 *
 * @see StreamTitleFetcher
 */
final class StreamMetadata2 {
  String title;
  String stationName;

  /**
   * Both fields start empty, so a failed fetch reports "" rather than null.
   */
  StreamMetadata2() {
    this.title = "";
    this.stationName = "";
  }
}
