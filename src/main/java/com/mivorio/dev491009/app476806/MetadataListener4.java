package com.mivorio.dev491009.app476806;

/**
 * Interface to be implemented by listeners that
 * the stream metadata fetcher alerts
 * about new metadata title and station name values.
 *
 * @see StreamTitleFetcher
 */
public interface MetadataListener4 {
  /**
   * Called from onPostExecute on the main thread; values are empty strings when nothing was
   * extracted.
   */
  public void onMetadata(String title, String station);
}
