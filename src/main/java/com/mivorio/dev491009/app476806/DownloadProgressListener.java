/*
 * Forwards download progress to a FileDownloader, along with a running byte total, until it is
 * marked finished.
 */
package com.mivorio.dev491009.app476806;

final class DownloadProgressListener implements ProgressCallback2 {
  boolean finished;
  final FileDownloader downloader;
  private String filePath;
  private long bytesWritten;

  DownloadProgressListener(FileDownloader downloader, String filePath) {
    this.downloader = downloader;
    this.filePath = filePath;
  }

  @Override
  public final boolean report(long progress) {
    // Once finished is set, reports no longer reach the downloader, and the returned flag tells
    // the caller the work is done.
    if (!finished) {
      downloader.onProgress(filePath, progress, bytesWritten);
    }
    return finished;
  }

  @Override
  public final void advance(long deltaProgress) {
    // The total is only summed here and passed along on the next report.
    bytesWritten += deltaProgress;
  }
}
